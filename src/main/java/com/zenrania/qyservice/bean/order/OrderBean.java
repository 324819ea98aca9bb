/*
 * An empty Serializable type with no fields or methods.
 */
package com.zenrania.qyservice.bean.order;

import java.io.Serializable;

public class OrderBean implements Serializable {
}
