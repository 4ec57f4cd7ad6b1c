/*
 * Gathers every field marked with JsonField from a class and all of its superclasses, and caches
 * the result for each class in PJModel.sDeclaredFields. A field declared lower in the hierarchy
 * hides a parent field with the same name. Both methods lock this instance, and the lock is
 * reentrant, so the check-then-store in getCachedFields runs as one step.
 */
package com.alladex.app.cyrinex.models.base

import java.lang.reflect.Field

class FieldCollector {

    @Synchronized fun collectJsonFields(clazz: Class<*>): ArrayList<Field> {
        val localFields: ArrayList<Field> = ArrayList()
        val parentFields: ArrayList<Field>?

        val superClazz = clazz.superclass
        if (superClazz != null) {
            // The recursion returns a new list on each call, so removing hidden fields from it
            // below never touches a list held in the cache.
            parentFields = collectJsonFields(superClazz)
        } else {
            parentFields = null
        }

        val declaredFields: Array<Field> = clazz.declaredFields;
        for (f: Field in declaredFields) {
            if (f.getAnnotation(JsonField::class.java) != null) {
                // a field declared here hides a parent field of the same name
                if (parentFields != null) {
                    var i = parentFields.iterator()
                    while (i.hasNext()) {
                        val parentField = i.next()
                        if (f.name == parentField.name) {
                            i.remove()
                        }
                    }
                }
                localFields += f
            }
        }

        if (parentFields != null) {
            // Parent fields go after local ones, so a class with a field a and a parent with
            // fields a and b yields [child a, parent b].
            localFields += parentFields
        }
        return localFields;
    }

    fun getCachedFields(clazz: Class<*>): ArrayList<Field> {
        synchronized(this) {
            var fields = PJModel.sDeclaredFields[clazz]
            if (fields == null) {
                fields = collectJsonFields(clazz)
                PJModel.sDeclaredFields[clazz] = fields
            }
            return fields
        }
    }
}
