/*
 * Mutable holder whose Float can be replaced through a shared reference.
 */
package com.drademex.view;

public class FloatWrapper {  
    public Float floatValue;  
  
    FloatWrapper(Float floatValue){  
        this.floatValue = floatValue;  
    }  
}
