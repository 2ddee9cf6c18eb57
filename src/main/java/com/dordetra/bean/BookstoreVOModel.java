/*
 * Response wrapper pairing a success flag with one BookstoreVO payload.
 */
package com.dordetra.bean;

import java.io.Serializable;

public class BookstoreVOModel implements Serializable {

    public boolean success;

    public BookstoreVO model;
}
