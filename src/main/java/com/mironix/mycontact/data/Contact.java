/*
 * Plain mutable record copied to and from a table row by ContactDatabase; every field is public
 * and read or set directly.
 */
package com.mironix.mycontact.data;

/**
 * One stored contact. id -1 marks a contact that is not stored yet; phone holds the numbers
 * comma-joined, category is 1 for family and 2 for friend, and photo is the photo's file name
 * inside the MyContact folder ("" when none).
 */
public class Contact {
    public long id = -1;
    public String name = "";
    public String phone = "";
    public int category;
    public String photo = "";
}
