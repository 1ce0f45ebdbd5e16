/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.galnorel.jpa.meta;

public class MetadataManager {
}
