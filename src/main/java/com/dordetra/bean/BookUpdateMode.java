/*
 * Response wrapper pairing a success flag with a list of BookUpdate records.
 */
package com.dordetra.bean;

import java.util.ArrayList;

public class BookUpdateMode {

    public boolean success;

    public ArrayList<BookUpdate> model;
}
