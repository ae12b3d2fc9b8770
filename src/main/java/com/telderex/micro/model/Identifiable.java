/*
 * Empty marker interface with no members.
 */
package com.telderex.micro.model;

public interface Identifiable {
}
