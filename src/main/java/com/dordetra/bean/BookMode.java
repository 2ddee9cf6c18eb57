/*
 * Response wrapper pairing a success flag with a single Book model.
 */
package com.dordetra.bean;

import java.io.Serializable;

public class BookMode implements Serializable{

    public boolean success;

    public Book model;
}
