package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.apache.commons.logging.Log;
import com.bea.core.repackaged.apache.commons.logging.LogFactory;
import com.bea.core.repackaged.springframework.jee.JeeAnnotationUtils;
import com.bea.core.repackaged.springframework.jee.transaction.TransactionalMetadata;
import com.bea.core.repackaged.springframework.util.ReflectionUtils;

import java.lang.reflect.Method;

import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Metadata extraction classes that collects the transactional metadata (if defined) for components.
 * <p/>
 * <p/>
 * <b>Note:</b>this processor only handles {@link TransactionalMetadata}; all it does is extract metadata to be
 * processed later by transactional-aware classes.
 * 
 */
public class TransactionProcessor implements MetadataProcessor {

	private static final Log log = LogFactory.getLog(TransactionProcessor.class);


	/**
	 * Metadata that is not TransactionalMetadata is left unchanged without any message.
	 */
	public void process(final Jsr250Metadata jsr250) {
		if (jsr250 instanceof TransactionalMetadata) {
			addTransactionalMetadata((TransactionalMetadata) jsr250);
		}
	}

	/**
	 * The component is marked transactional before its methods are added. Non-transactional
	 * classes get neither.
	 */
	protected void addTransactionalMetadata(TransactionalMetadata metadata) {
		final boolean debug = log.isDebugEnabled();
		final Class clazz = metadata.getComponentClass();
		// find out if the class is transactional
		if (isClassTransactional(clazz)) {
			if (debug)
				log.debug("adding transactional metadata...");
			// mark it
			metadata.setTransactional(true);
			// add metadata
			addTransactionalMethodMetadata(metadata);
		}
	}

	protected boolean isClassTransactional(Class clazz) {
		final boolean debug = log.isDebugEnabled();
		if (debug)
			log.debug("analyzing class " + clazz);

		// only stateless or stateful session beans are considered
		boolean isSessionBean = clazz.isAnnotationPresent(Stateless.class)
				|| clazz.isAnnotationPresent(Stateful.class);

		// EJB session bean
		if (isSessionBean) {
			if (debug)
				log.debug(clazz + " is a session singleton");
			// check transaction management definition
			TransactionManagement tmAnnotation = (TransactionManagement) clazz
					.getAnnotation(TransactionManagement.class);
			if (tmAnnotation != null
					&& tmAnnotation.value() == TransactionManagementType.BEAN) {
				if (debug)
					log.debug(clazz + " has singleton management transaction.");
				return false;
			}
			if (debug)
				log.debug(clazz + " has container management transaction");
			return true;
		}
		return false;
	}

	/**
	 * Each business interface method is resolved to the public method of the same name and
	 * parameters on the component class. That resolved method is the one registered.
	 */
	protected void addTransactionalMethodMetadata(TransactionalMetadata metadata) {
		final boolean debug = log.isDebugEnabled();
		for (Class c : metadata.getBusinessInterfaces()) {
			Method methodOnClass = null;
			for (Method method : c.getMethods()) {
				// A SecurityException here is rethrown as UnsupportedOperationException. A
				// NoSuchMethodException goes to ReflectionUtils.handleReflectionException.
				try {
					methodOnClass = metadata.getComponentClass().getMethod(method.getName(),
							method.getParameterTypes());
					// get tx info
					TransactionAttribute txAttribute = JeeAnnotationUtils.findInheritedMemberAnnotation(
							TransactionAttribute.class, metadata.getComponentClass(), methodOnClass);
					if (debug)
						log.debug("adding txAttribute " + txAttribute + " to method " + methodOnClass);
					// register it in the metadata
					metadata.addTransactionalMethod(methodOnClass, txAttribute);

					// Only checked exceptions are recorded. For example, of NoSuchFieldException,
					// IllegalArgumentException and InterruptedException, only the first and third
					// are kept.
					for (Class<?> exception : methodOnClass.getExceptionTypes()) {
						// add the checked exceptions for easy lookup
						if (!(RuntimeException.class.isAssignableFrom(exception) || Error.class.isAssignableFrom(exception)))
							metadata.addApplicationCheckedException((Class) exception);
						// This runs for every declared exception, including unchecked ones that
						// were not recorded.
						if (debug)
							log.debug("adding application exception " + exception);
					}
				}
				catch (SecurityException ex) {
					throw new UnsupportedOperationException();
				}
				catch (NoSuchMethodException ex) {
					// should not happen
					ReflectionUtils.handleReflectionException(ex);
				}
			}
		}
	}
}
