/*
 * Holds one timing entry as minute and second strings.
 */
package com.lanneto.yasindoadb;

public class ModelTime {

    public String min,sec;
}
