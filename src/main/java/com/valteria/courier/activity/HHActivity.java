/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.valteria.courier.activity;

public class HHActivity {
}
