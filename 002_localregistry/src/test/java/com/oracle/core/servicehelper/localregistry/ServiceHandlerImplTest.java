/*
 * Drives ServiceHandlerImpl through its handler and handle interfaces, one behaviour per test.
 * JUnit creates a new test instance, and so a new registry, for each test method. Service ids
 * therefore start at 1 and follow the order of advertisement, and the assertions rely on those
 * numbers. Dep records every setter call together with the thread that made it. The later helper
 * runs a job on a background thread and stores any exception in failure, which tearDown rethrows
 * so that a background failure still fails the test.
 */
package com.oracle.core.servicehelper.localregistry;

import com.bea.core.servicehelper.ServiceHandle;
import com.bea.core.servicehelper.ServiceHelperException;
import com.bea.core.servicehelper.ServiceHelperHandle;
import com.bea.core.servicehelper.ServiceMonitor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * Drives ServiceHandlerImpl through each job it offers and the rules those jobs rest on.
 */
public class ServiceHandlerImplTest extends TestCase
{
    /**
     * This is the class name every Svc is advertised under and the usual setter parameter type.
     */
    private static final String R = Runnable.class.getName();

    /**
     * Dependent with setters for one service, all matches as a List or a Map, and a static one.
     */
    public static class Dep
    {
        /**
         * Static and shared across tests, so a test that uses setStatic must clear it first; a
         * Vector because setters may run on other threads.
         */
        static final List<Object> STATICS = new Vector<Object>();
        /**
         * record adds to calls and threads together, so threads at index i is the thread that
         * delivered calls at index i.
         */
        final List<Object> calls = new Vector<Object>();
        final List<Thread> threads = new Vector<Thread>();

        public void setRunnable(Runnable r)
        {
            record(r);
        }

        public void setList(List<Object> l)
        {
            record(l);
        }

        public void setMap(Map<Long, Object> m)
        {
            record(m);
        }

        public static void setStatic(Runnable r)
        {
            STATICS.add(r);
        }

        private void record(Object o)
        {
            threads.add(Thread.currentThread());
            calls.add(o);
        }

        /**
         * Throws if no setter call has been recorded yet.
         */
        Object last()
        {
            return calls.get(calls.size() - 1);
        }
    }

    /**
     * A Runnable that prints as its name, so failed list comparisons show a, b or c.
     */
    private static final class Svc implements Runnable
    {
        private final String name;

        Svc(String name)
        {
            this.name = name;
        }

        public void run()
        {
        }

        public String toString()
        {
            return name;
        }
    }

    private final ServiceHandlerImpl reg = new ServiceHandlerImpl();
    private final Svc a = new Svc("a");
    private final Svc b = new Svc("b");
    private final Svc c = new Svc("c");
    /**
     * Volatile because the thread started in later writes it and tearDown reads it on the test
     * thread.
     */
    private volatile Exception failure;

    @Override
    protected void tearDown() throws Exception
    {
        if (failure != null) {
            throw failure;
        }
    }

    private static Map<String, Object> props(int ranking, String color)
    {
        Map<String, Object> p = new HashMap<String, Object>();

        p.put("service.ranking", ranking);
        p.put("color", color);
        return p;
    }

    private ServiceHandle adv(Svc s, int ranking, String color) throws ServiceHelperException
    {
        return reg.advertiseService(new String[] { R }, props(ranking, color), s);
    }

    /** Runs job on another thread after 100 ms. */
    private void later(final Callable<?> job)
    {
        new Thread(() -> {
            try {
                // The delay lets the test thread start its wait before the job runs.
                Thread.sleep(100);
                job.call();
            } catch (Exception e) {
                failure = e;
            }
        }).start();
    }

    private static void awaitSize(List<?> list, int size) throws InterruptedException
    {
        // Polls up to 200 times at 10 ms, about 2 s, for work done on other threads, then checks
        // the exact size so that extra calls also fail.
        for (int i = 0; (i < 200) && (list.size() < size); i++) {
            Thread.sleep(10);
        }
        assertEquals(size, list.size());
    }

    private void assertRefused(String[] names, Object service)
    {
        try {
            reg.advertiseService(names, null, service);
            fail("advertised " + service);
        } catch (ServiceHelperException expected) {
        }
    }

    public void testAdvertiseUnderSeveralNamesWithProperties() throws Exception
    {
        Map<String, Object> p = props(0, "blue");

        // This caller-supplied id is not kept; the assertion below expects id 1, assigned by the
        // registry.
        p.put("service.id", 99L);
        ServiceHandle h = reg.advertiseService(new String[] { R, Object.class.getName() }, p, a);
        reg.advertiseService(R, b);
        // The blue filter below must still find a after this change, so the registry must not read
        // the caller's map.
        p.put("color", "red");

        assertSame(a, reg.registerDependencyWithFilter(
                "(&(objectClass=java.lang.Object)(color=blue))").getServiceObject());
        // b is the second advertisement, so its id is 2.
        assertSame(b, reg.registerDependencyWithFilter("(service.id=2)").getServiceObject());
        assertEquals(1L, h.getCurrentProperties().get("service.id"));
        assertEquals(Arrays.asList(R, Object.class.getName()),
                Arrays.asList((String[]) h.getCurrentProperties().get("objectClass")));
    }

    public void testAdvertiseRefusesNullUnloadableAndWrongType() throws Exception
    {
        try {
            reg.advertiseService(R, null);
            fail();
        } catch (ServiceHelperException expected) {
        }
        assertRefused(null, a);
        // A name that cannot be loaded is refused, and so is a loadable name the service does not
        // implement, since Svc is not a List.
        assertRefused(new String[] { R, "no.such.Clazz" }, a);
        assertRefused(new String[] { R, List.class.getName() }, a);

        // Nothing was registered and no id was used up
        assertEquals(1L, reg.advertiseService(R, a).getCurrentProperties().get("service.id"));
        assertEquals(1L, reg.registerDependencyWithFilter(null).getOSGiServiceIdentifier());
    }

    // A JDK class has the bootstrap loader, which getClassLoader() gives as null
    public void testServiceOfAJdkClassIsCheckedThroughTheBootstrapLoader() throws Exception
    {
        List<Object> list = new Vector<Object>();

        // A Vector is not a Runnable, so it is refused under R but accepted under List.
        assertRefused(new String[] { R }, list);
        reg.advertiseService(List.class.getName(), list);
        assertSame(list, reg.registerDependencyWithFilter(null).getServiceObject());
    }

    // The top match is the highest ranking, then the lowest id
    public void testSetterFollowsTopMatch() throws Exception
    {
        Dep d = new Dep();
        ServiceHelperHandle h = reg.registerDependency(R, "setRunnable", d);

        adv(a, 0, null);
        adv(b, 5, null);
        // c ties b at ranking 5 but has the higher id 3, so the top match stays b and no setter
        // call follows.
        adv(c, 5, null);
        assertEquals(Arrays.asList(a, b), d.calls);
        assertEquals(2L, h.getOSGiServiceIdentifier());

        // A dependency registered after the advertisements gets a single call with the current top
        // match.
        Dep late = new Dep();
        reg.registerDependency(R, "setRunnable", late);
        assertEquals(Arrays.asList(b), late.calls);
    }

    public void testAllMatchesAsListAndMap() throws Exception
    {
        String f = "(objectClass=" + R + ")";
        Dep list = new Dep();
        Dep map = new Dep();

        adv(a, 0, null);
        reg.registerDependency(f, null, "setList", list, true, true);
        reg.registerDependency(f, null, "setMap", map, true, true);
        ServiceHandle hb = adv(b, 5, null);
        adv(c, 1, null);
        hb.unadvertise();

        // Each change sends the whole list, best first: [a]; then b at 5 goes on top [b, a]; c at
        // 1 falls between [b, c, a]; b is withdrawn [c, a].
        assertEquals(Arrays.asList(Arrays.asList(a), Arrays.asList(b, a), Arrays.asList(b, c, a),
                Arrays.asList(c, a)), list.calls);
        // The map form is keyed by service.id: a is 1 and c is 3, once b (id 2) is gone.
        Map<Long, Object> expected = new HashMap<Long, Object>();
        expected.put(1L, a);
        expected.put(3L, c);
        assertEquals(4, map.calls.size());
        assertEquals(expected, map.last());
    }

    public void testAllowsNullOnLastRemoval() throws Exception
    {
        Dep keeps = new Dep();
        Dep clears = new Dep();
        Dep listKeeps = new Dep();
        Dep listClears = new Dep();
        ServiceHandle h = reg.advertiseService(R, a);

        reg.registerDependency(null, R, "setRunnable", keeps, false);
        reg.registerDependency(null, R, "setRunnable", clears, true);
        reg.registerDependency(null, R, "setList", listKeeps, false, true);
        reg.registerDependency(null, R, "setList", listClears, true, true);
        h.unadvertise();

        // With allowsNull false the setter is not called when the last match goes; with true it
        // gets null, or an empty list in the list form.
        assertEquals(Arrays.asList(a), keeps.calls);
        assertEquals(Arrays.asList(a, null), clears.calls);
        assertEquals(1, listKeeps.calls.size());
        assertEquals(Arrays.asList(Arrays.asList(a), Collections.emptyList()), listClears.calls);
    }

    public void testStaticSetterAndNonDynamicSetter() throws Exception
    {
        Dep fixed = new Dep();

        // STATICS outlives single tests.
        Dep.STATICS.clear();
        reg.advertiseService(R, a);
        // isDynamic is false, so only the call at registration reaches fixed, even though b later
        // outranks a.
        reg.registerDependency(null, R, "setRunnable", fixed, true, false, false, null);
        // The static form calls Dep.setStatic with no instance and follows changes, giving a and
        // then b.
        reg.registerStaticDependency(null, R, "setStatic", Dep.class, true, false, true, null);
        adv(b, 5, null);

        assertEquals(Arrays.asList(a), fixed.calls);
        assertEquals(Arrays.asList(a, b), Dep.STATICS);
    }

    public void testMonitorCallsAndSeparateThreads() throws Exception
    {
        final List<ServiceHelperHandle> seen = new Vector<ServiceHelperHandle>();
        final List<Thread> monitorThreads = new Vector<Thread>();
        ServiceMonitor m = handle -> seen.add(handle);
        Dep d = new Dep();

        reg.advertiseService(R, a);
        ServiceHelperHandle h = reg.registerDependency(null, R, "setRunnable", d, true, false,
                true, m);
        ServiceHandle hb = adv(b, 5, null);
        adv(c, 0, null);
        hb.unadvertise();
        assertEquals(Arrays.asList(h, h), seen);
        // c at ranking 0 loses to a on id, so it causes no setter call.
        assertEquals(Arrays.asList(a, b, a), d.calls);

        Dep t = new Dep();
        // With separateThreads true the setter and the monitor run on new threads, so the checks
        // poll with awaitSize instead of asserting at once.
        reg.registerDependency(null, R, "setRunnable", t, true, false, true, true,
                handle -> monitorThreads.add(Thread.currentThread()));
        awaitSize(t.calls, 1);
        adv(b, 9, null);
        awaitSize(t.calls, 2);
        awaitSize(monitorThreads, 1);
        assertEquals(b, t.last());
        // None of the setter calls ran on the test thread.
        assertFalse(t.threads.contains(Thread.currentThread()));
        assertNotSame(Thread.currentThread(), monitorThreads.get(0));
    }

    public void testWaitTimesOutThenIsSatisfiedByLaterAdvertisement() throws Exception
    {
        ServiceHelperHandle h = reg.registerDependency(R);

        assertNull(h.getServiceObject());
        assertEquals(-1L, h.getOSGiServiceIdentifier());
        long start = System.currentTimeMillis();
        try {
            h.waitForServiceObjectsAsList(100);
            fail();
        } catch (ServiceHelperException expected) {
        }
        // The failed wait must last about its timeout; 90 leaves slack for timer granularity.
        assertTrue(System.currentTimeMillis() - start >= 90);

        later(() -> reg.advertiseService(R, a));
        start = System.currentTimeMillis();
        // later advertises a after about 100 ms; the wait must return well before its 2000 ms
        // timeout.
        assertSame(a, h.waitForServiceObject(2000));
        assertTrue(System.currentTimeMillis() - start < 1500);
        // Once a match exists, the waits return at once with the map keyed by id and the list.
        assertEquals(Collections.singletonMap(1L, a), h.waitForServiceObjects(100));
        assertEquals(Arrays.asList(a), h.waitForServiceObjectsAsList(100));
        assertEquals(1L, h.getOSGiServiceIdentifier());
    }

    public void testSetFilterReevaluates() throws Exception
    {
        Dep d = new Dep();

        adv(a, 0, "blue");
        adv(b, 0, "red");
        ServiceHelperHandle h = reg.registerDependency("(color=blue)", R, "setRunnable", d);
        h.setFilter("(color=red)");
        // Registration delivers the blue a, then the new filter delivers the red b.
        assertEquals(Arrays.asList(a, b), d.calls);
        assertEquals("(color=red)", h.getFilter());

        try {
            // An unbalanced filter is refused and the previous filter stays in use.
            h.setFilter("(color=red");
            fail();
        } catch (ServiceHelperException expected) {
        }
        assertEquals("(color=red)", h.getFilter());

        // Green matches nothing, so the setter gets null (allowsNull defaults to true) and the id
        // becomes -1.
        h.setFilter("(color=green)");
        assertEquals(Arrays.asList(a, b, null), d.calls);
        assertEquals(-1L, h.getOSGiServiceIdentifier());
    }

    public void testSetterThatCannotTakeTheServiceDoesNotStopTheAdvertisement() throws Exception
    {
        Dep wrongType = new Dep();
        Dep d = new Dep();
        List<Object> french = new Vector<Object>();

        // The French service is a Vector, which setRunnable cannot take; that failing setter must
        // not stop the advertisement or the other dependency's setter.
        reg.registerDependency("(lang=fr)", R, "setRunnable", wrongType);
        reg.registerDependency("(lang=fr)", List.class.getName(), "setList", d);
        reg.advertiseService(new String[] { List.class.getName() },
                Collections.singletonMap("lang", "fr"), french);
        assertSame(french, d.last());
    }

    public void testBadFilterOrMissingSetterRefusesRegistration()
    {
        try {
            // The closing parenthesis is missing.
            reg.registerDependencyWithFilter("(objectClass=x");
            fail();
        } catch (ServiceHelperException expected) {
        }
        try {
            // Dep has no setNothing method.
            reg.registerDependency(R, "setNothing", new Dep());
            fail();
        } catch (ServiceHelperException expected) {
        }
    }

    public void testModifyPropertiesReordersUnmatchesAndRematches() throws Exception
    {
        ServiceHandle ha = adv(a, 0, "blue");
        ServiceHandle hb = adv(b, 1, "blue");
        Dep d = new Dep();
        Dep list = new Dep();

        reg.registerDependency("(color=blue)", R, "setRunnable", d);
        reg.registerDependency("(color=blue)", R, "setList", list, true, true);
        // a rises to ranking 5, above b at 1, so d gets a and the list becomes [a, b].
        ha.modifyProperties(props(5, "blue"));
        assertEquals(Arrays.asList(b, a), d.calls);
        assertEquals(Arrays.asList(a, b), list.last());

        Map<String, Object> p = props(5, "red");
        // objectClass and service.id in the new map are not applied; the handle keeps R and id 1,
        // as checked below.
        p.put("objectClass", new String[] { "x" });
        p.put("service.id", 7L);
        ha.modifyProperties(p);
        // a turns red and leaves the blue filter, so b is on top again.
        assertEquals(Arrays.asList(b, a, b), d.calls);
        assertEquals(Arrays.asList(b), list.last());
        assertEquals("red", ha.getCurrentProperties().get("color"));
        assertEquals(1L, ha.getCurrentProperties().get("service.id"));
        assertEquals(R, ((String[]) ha.getCurrentProperties().get("objectClass"))[0]);

        hb.unadvertise();
        assertNull(hb.getCurrentProperties());
        ha.modifyProperties(props(0, "blue"));
        // Withdrawing b left no blue match and gave null; a turning blue again makes it the only
        // match.
        assertEquals(Arrays.asList(b, a, b, null, a), d.calls);
    }

    public void testUnregisterMakesLastCallAndWakesWaiters() throws Exception
    {
        Dep d = new Dep();

        reg.advertiseService(R, a);
        ServiceHelperHandle h = reg.registerDependency(R, "setRunnable", d);
        // Nothing is advertised as a List, so this wait can only end through unregistering.
        final ServiceHelperHandle waiting = reg.registerDependency(List.class.getName());
        later(() -> {
            waiting.unregisterDependency();
            return null;
        });
        long start = System.currentTimeMillis();
        try {
            waiting.waitForServiceObject(2000);
            fail();
        } catch (ServiceHelperException expected) {
        }
        // The waiter was woken with an exception well before its 2000 ms timeout.
        assertTrue(System.currentTimeMillis() - start < 1500);

        h.unregisterDependency();
        adv(b, 5, null);
        // Unregistering makes a final null call; b advertised afterwards is not delivered.
        assertEquals(Arrays.asList(a, null), d.calls);
        assertNull(h.getServiceObject());
    }
}
