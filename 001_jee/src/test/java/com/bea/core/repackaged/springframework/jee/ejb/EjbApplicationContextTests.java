/*
 * Loads ejb-context.xml through the Spring test base class and checks the bean named bean. The
 * tests verify that @EJB references resolve to the context's own beans, that an interceptor on the
 * injected engine counts calls, and that an EJB injected into another EJB resolves back to
 * ejbLaundryMachine. onSetUp resets the static interceptor counter before each test.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

import com.bea.core.repackaged.springframework.test.AbstractDependencyInjectionSpringContextTests;

import sample.CountInterceptor;
import sample.LaundryMachine;

public class EjbApplicationContextTests extends AbstractDependencyInjectionSpringContextTests {

	protected String[] getConfigLocations() {
		return new String[] {"/com/bea/core/repackaged/springframework/jee/ejb/ejb-context.xml"};
	}

	public void testEjbInjection() throws Exception {
		Object obj = this.applicationContext.getBean("bean");
		assertNotNull(obj);
		assertTrue(obj instanceof EjbLaundryMachine);
		EjbLaundryMachine ejbLm = (EjbLaundryMachine) obj;
		assertNotNull("@ejb injection not applied ", ejbLm.getAnotherEngine());
        // Checks identity, not equality: the field must hold the very engineControl bean from the
        // context.
        assertSame("injection not applied correctly",
                this.applicationContext.getBean("engineControl"),
                ejbLm.getAnotherEngine());

		assertTrue(obj instanceof LaundryMachine);
		assertNotNull("@ejb injection not applied ", ((LaundryMachine) obj).getEngineControl());
	}
    
    public void testDependencyJSR250() throws Exception {
        // The counter starts at zero because of onSetUp, and one start call must raise it to
        // exactly 1.
        assertEquals(0,CountInterceptor.count);
        LaundryMachine lm = (LaundryMachine) this.applicationContext.getBean("bean");
        assertNotNull(lm.getEngineControl());
        lm.getEngineControl().start();
        assertEquals(1,CountInterceptor.count);
    }


    public void testEjbOnEjbDependency() throws Exception {
        LaundryMachine laundryMachine = (LaundryMachine) applicationContext.getBean("bean");
        // The cast relies on the injected engine also implementing EjbLaundryMachineFetcher, as
        // Jsr250EngineControl does.
        EjbLaundryMachineFetcher ch = (EjbLaundryMachineFetcher) laundryMachine.getEngineControl();
        assertNotNull(ch.getEjbLaundryMachine());
        assertSame(applicationContext.getBean("ejbLaundryMachine"), ch.getEjbLaundryMachine());
    }


    protected void onSetUp() throws Exception {
        // The counter is static and shared by every test, so it is cleared before each one to keep
        // the counts independent.
        CountInterceptor.count = 0;
    }

}
