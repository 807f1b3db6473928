/*
 * Looks up ids in the generated resource class by reflection, given a nested class name such as
 * drawable or string and a field name. Returns -1 when the context is null, a name is empty or the
 * lookup throws.
 */
package com.tellatra.magnifier;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceIdHelper {
    /**
     * 
     * 获得资源ID
     */
    public static int getResourceId(Context packageContext, String className, String resourceName) {
        int resourceId = -1;
        if (packageContext == null) {
            return resourceId;
        }
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(resourceName)) {
            return resourceId;
        }
        try {
            // For example, package com.tellatra.magnifier with class drawable gives
            // com.tellatra.magnifier.R$drawable.
            String clazzString = packageContext.getPackageName() + ".R$" // 固定的类型R，
                    + className;
            Class<?> clazz = Class.forName(clazzString);
            Field resourceIdField = clazz.getField(resourceName);
            // The field is static, so the object argument to getInt is ignored.
            resourceId = resourceIdField.getInt(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resourceId;
    }

    /**
     * 
     * 获得某个Application中自定义变量的值
     */
    public static String getCustomVarInStringResource(Context packageContext, String constantName) {
        String constant = null;
        int constantId = getResourceId(packageContext, "string", constantName);
        // -1 marks a missing resource, and the method then returns null.
        if (constantId != -1) {
            constant = packageContext.getString(constantId);
        }
        return constant;
    }
}
