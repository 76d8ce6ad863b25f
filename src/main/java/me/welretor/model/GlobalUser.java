package me.welretor.model;

/**
 * The signed-in user as the server knows them.
 */
public class GlobalUser extends User {
}
