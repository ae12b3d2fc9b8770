/*
 * Saved login pair whose equality and hash use only the name, so sets and maps treat two entries
 * with the same name and different passwords as one.
 */
package com.lanrato.h5gamessdk.model;

/**
 * A saved login: account name and password. Two accounts with the same name are the same entry.
 */
public class Account {
    public String name;
    public String pwd;

    public Account(String name, String pwd) {
        this.name = name;
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public String getPwd() {
        return pwd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Account)) return false;
        // Two null names count as equal, and the password is never compared.
        return name != null ? name.equals(((Account) o).name) : ((Account) o).name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
