/*
 * Tag value that wraps one non-null string. Equality, hashing and the string form all come from
 * that string alone.
 */
package com.telderex.micro.tag;

/**
 * 标签值实现
 */
public class TagValueImpl implements TagValue {
    public final String value;

    /**
     * 构造函数
     * @param value 值字符串
     */
    public TagValueImpl(String value) {
        // Rejecting null here means that matches, equals and hashCode never dereference a null
        // value.
        if (value == null) {
            throw new IllegalArgumentException();
        }
        this.value = value;
    }

    @Override
    public boolean matches(String tags) {
        // All spaces are removed from tags, the rest is split on commas, and the result is true if
        // any piece equals the value exactly, case included. Example: value "vip" with tags " a,
        // vip " becomes "a,vip", then ["a","vip"], which matches. A value that contains a space
        // can never match.
        String s = tags.replaceAll(" ", "");
        String tagArr[] = s.split(",");
        for (String tag : tagArr) {
            if (value.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public TagValue copy() {
        return new TagValueImpl(value);
    }

    @Override
    public String toString() {
        return value;
    }


    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so an instance of a subclass is never equal to a
        // TagValueImpl.
        if (o == null || TagValueImpl.class != o.getClass()) return false;

        TagValueImpl tag = (TagValueImpl) o;

        return value.equals(tag.value);

    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
