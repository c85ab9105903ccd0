/*
 * Defines three fixed gender constants: Male, Female and Undefined.
 */
package com.valrilia.www.enums;

public enum Gender{
        Male, Female, Undefined
                                                      }
