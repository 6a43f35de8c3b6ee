/*
 * Stand-in for the type com.tencent.feedback.proguard.T of Tencent's feedback SDK (not
 * published), which the English-results requests name as their callbacks' result type.
 */
package com.tencent.feedback.proguard;

public class T {
}
