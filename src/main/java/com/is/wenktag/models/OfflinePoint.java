/*
 * Declares a point type with no fields, constructors or methods.
 */
package com.is.wenktag.models;

public class OfflinePoint {

}
