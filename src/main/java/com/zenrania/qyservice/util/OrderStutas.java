/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.zenrania.qyservice.util;

public class OrderStutas {
}
