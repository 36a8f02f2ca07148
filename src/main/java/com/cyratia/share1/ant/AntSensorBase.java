/*
 * Declares an empty abstract class that has no fields or methods.
 */
package com.cyratia.share1.ant;

public abstract class AntSensorBase 
{
}
