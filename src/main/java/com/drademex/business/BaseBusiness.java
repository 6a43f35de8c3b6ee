package com.drademex.business;

/**
 * business基类
 */
public class BaseBusiness {

}
