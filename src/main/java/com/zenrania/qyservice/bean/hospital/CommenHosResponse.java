/*
 * An empty Serializable type with no fields or methods.
 */
package com.zenrania.qyservice.bean.hospital;

import java.io.Serializable;

public class CommenHosResponse implements Serializable{
}
