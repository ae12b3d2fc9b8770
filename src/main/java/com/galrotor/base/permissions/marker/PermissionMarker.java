/*
 * Declares an empty interface, so implementing types gain no methods and only carry this type.
 */
package com.galrotor.base.permissions.marker;

public interface PermissionMarker {

}
