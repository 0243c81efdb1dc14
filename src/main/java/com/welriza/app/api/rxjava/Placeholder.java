/*
 * Declares an empty class with no members and no behaviour.
 */
package com.welriza.app.api.rxjava;

public class Placeholder {

}
