/*
 * Wraps a single growable list of strings in a mutable property.
 */
package com.example.peldera.webtest

class Filejsonall{
    var Arry = ArrayList<String>()
}
