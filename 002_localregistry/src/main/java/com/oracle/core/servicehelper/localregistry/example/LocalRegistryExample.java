package com.oracle.core.servicehelper.localregistry.example;

import com.bea.core.servicehelper.ServiceHandle;
import com.bea.core.servicehelper.ServiceHandler;
import com.bea.core.servicehelper.ServiceHelperException;
import com.oracle.core.servicehelper.localregistry.ServiceHandlerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts a local registry: a dependent object gets the best Greeter through its setter while two
 * greeters are advertised, re-ranked and withdrawn, then a wait for an unadvertised class times
 * out.
 */
public class LocalRegistryExample
{
    /**
     * The service type.
     */
    public interface Greeter
    {
        String greet();
    }

    /**
     * The dependent object; the registry calls its setter with the top matching Greeter.
     */
    public static class Dependent
    {
        public void setGreeter(Greeter greeter)
        {
            System.out.println("  dependent received: " +
                    ((greeter == null) ? null : greeter.greet()));
        }
    }

    private static Map<String, Object> ranking(int ranking)
    {
        Map<String, Object> properties = new HashMap<String, Object>();

        properties.put("service.ranking", ranking);
        return properties;
    }

    public static void main(String[] args) throws Exception
    {
        ServiceHandler registry = new ServiceHandlerImpl();
        String[] names = { Greeter.class.getName() };
        Greeter hello = () -> "hello";
        Greeter bonjour = () -> "bonjour";

        System.out.println("register dependent");
        registry.registerDependency(Greeter.class.getName(), "setGreeter", new Dependent());

        System.out.println("advertise english, service.ranking 1");
        ServiceHandle english = registry.advertiseService(names, ranking(1), hello);

        System.out.println("advertise french, service.ranking 2");
        registry.advertiseService(names, ranking(2), bonjour);

        System.out.println("change english to service.ranking 3");
        english.modifyProperties(ranking(3));

        System.out.println("unadvertise english");
        english.unadvertise();

        System.out.println("wait 200 ms for a Runnable");
        try {
            registry.registerDependency(Runnable.class.getName()).waitForServiceObject(200);
        } catch (ServiceHelperException e) {
            System.out.println("  " + e);
        }
    }
}
