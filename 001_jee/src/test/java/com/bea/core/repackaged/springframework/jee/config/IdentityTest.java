/*
 * Checks bean scoping in the context loaded from simple-context.xml. The bean named singleton must
 * come back as the same instance on every lookup, while the bean named prototype must be a new
 * instance each time. onSetUp caches one instance of each, so the tests can compare later lookups
 * against it.
 */
package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.springframework.test.AbstractDependencyInjectionSpringContextTests;

public class IdentityTest extends AbstractDependencyInjectionSpringContextTests {

	public Object singleton;
	public Object prototype;

	@Override
	protected String[] getConfigLocations() {
		return new String[] { "/com/bea/core/repackaged/springframework/jee/config/simple-context.xml" };
	}

	@Override
	protected void onSetUp() throws Exception {
		this.singleton = this.applicationContext.getBean("singleton");
		this.prototype = this.applicationContext.getBean("prototype");
	}

	@Override
	protected void onTearDown() throws Exception {
		super.onTearDown();
	}

	public void testSameBeanOnce() {
		Object myBean = this.applicationContext.getBean("singleton");
		assertSame(singleton, myBean);
	}

	public void testSameBeanTwice() {
		assertSame(this.singleton, this.applicationContext.getBean("singleton"));
		assertSame(this.singleton, this.applicationContext.getBean("singleton"));
		assertSame(this.singleton, this.applicationContext.getBean("singleton"));
		assertSame(this.singleton, this.applicationContext.getBean("singleton"));
		assertSame(this.singleton, this.applicationContext.getBean("singleton"));
	}

	public void testPrototypes() {
		// The instance cached in onSetUp must differ from a fresh lookup, and two fresh lookups
		// must differ from each other.
		assertNotSame(this.prototype, this.applicationContext.getBean("prototype"));
		assertNotSame(this.applicationContext.getBean("prototype"), this.applicationContext
				.getBean("prototype"));
	}

}
