/*
 * Injects a value into one reflected field of a target instance, with the field and its injection
 * metadata held by the shared Injection base. A @Resource annotation can supply that metadata by
 * being wrapped in a ResourceInfo.
 */
package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.springframework.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.annotation.Resource;

public class FieldInjection extends Injection {
  public FieldInjection(Field f, InjectionInfo ri) {
    super(f, ri);
  }

  public FieldInjection(Field f, Resource annotation) {
    this(f, new ResourceInfo(annotation));
  }

  public void apply(Object instance, Object value) {
    try {
      Field f = (Field)this.member;
      boolean oldAccessible = f.isAccessible();
      boolean shouldSetAccessible = !Modifier.isPublic(f.getModifiers()) && !oldAccessible;

      if (shouldSetAccessible) {
        f.setAccessible(true);
      }
      f.set(instance, value);
    }
    catch (IllegalArgumentException ex) {
      // A type mismatch from Field.set becomes an UnsupportedOperationException naming the value's
      // class (or null for a null value) and the field.
      throw new UnsupportedOperationException("Cannot inject value of class '" + (value != null ? value.getClass() : null) + "' into " + this.member);
    }
    catch (IllegalAccessException ex) {
      ReflectionUtils.handleReflectionException(ex);
    }
  }

  protected Class getMemberType() {
    return ((Field)this.member).getType();
  }
}
