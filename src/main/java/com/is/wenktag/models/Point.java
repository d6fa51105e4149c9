/*
 * Holds a name and a city as private fields with no methods.
 */
package com.is.wenktag.models;

public class Point {

    private String name;
    private String city;
}
