/*
 * Stand-in for EasyPermissions' annotation (pub.devrel:easypermissions 1.x, not served for the
 * support library). Marks a no-argument method that EasyPermissions.onRequestPermissionsResult
 * calls again once every permission asked for with this request code has been granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
