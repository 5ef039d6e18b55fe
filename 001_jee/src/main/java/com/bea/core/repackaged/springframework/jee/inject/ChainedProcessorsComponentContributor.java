package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.apache.commons.logging.Log;
import com.bea.core.repackaged.apache.commons.logging.LogFactory;
import com.bea.core.repackaged.springframework.jee.transaction.TransactionalMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Superclass that provides common processors for Jsr250Metadata creation.  This class
 * and its subclasses are responsible for figuring out what "processors" of the metadata
 * are needed.  They then run each one to get the final Jsr250Metadata
 *
 */
public abstract class ChainedProcessorsComponentContributor implements
        ComponentContributor {

    protected final Log log = LogFactory.getLog(getClass());

    public static final List<MetadataProcessor> DEFAULT_PROCESSORS =
        new ArrayList<MetadataProcessor>(3);

    public static final List<MetadataProcessor> JSR250_PROCESSORS =
        new ArrayList<MetadataProcessor>(1);

    public static final List<MetadataProcessor> INTERCEPTION_PROCESSORS =
        new ArrayList<MetadataProcessor>(2);


    static {

        // One Jsr250Processor instance is shared. The interception processor is built around it,
        // and it appears in all three lists.
        Jsr250Processor jsr250 =
        new Jsr250Processor();

        MetadataProcessor interception =
        new InterceptionProcessor(jsr250);

        TransactionProcessor transaction =
        new TransactionProcessor();

        // Processors run in list order on the same metadata object: JSR-250, then interception,
        // then transaction.
        DEFAULT_PROCESSORS.add(jsr250);
        DEFAULT_PROCESSORS.add(interception);
        DEFAULT_PROCESSORS.add(transaction);

        JSR250_PROCESSORS.add(jsr250);

        INTERCEPTION_PROCESSORS.add(jsr250);
        INTERCEPTION_PROCESSORS.add(interception);

    }

    /**
     * Starts as the shared DEFAULT_PROCESSORS list itself. setMetadataProcessors stores the given
     * list without copying it.
     */
    protected List<MetadataProcessor> metadataProcessors =
        DEFAULT_PROCESSORS;

    /**
     *
     * Create {@link Jsr250Metadata} then run the appropriate processors on it,
     * i.e. get the appropriate annotations from the componentClass itself and
     * populate the metadata object.
     *
     */
    public Jsr250Metadata findComponentMetadata(String componentName,
            Class<?> componentClass, DeploymentUnitMetadata dum) {

        // Created through the overridable factory, so subclasses pick the metadata type and still
        // reuse the processor chain.
        Jsr250Metadata jsr250Metadata = newJsr250Metadata(componentName, componentClass, dum);

        // A null processor list skips all processing and returns the metadata just as the factory
        // built it.
        if (metadataProcessors != null) {
            for (MetadataProcessor processor : metadataProcessors) {
              processor.process(jsr250Metadata);
            }
        }

        return jsr250Metadata;
    }

    /**
     * Default metadata type. Subclasses override this to supply a different Jsr250Metadata.
     */
    public Jsr250Metadata newJsr250Metadata(String componentName,
        Class<?> componentClass, DeploymentUnitMetadata dum) {
        return new TransactionalMetadata(dum, componentName, componentClass);
    }

    public void setMetadataProcessors(List<MetadataProcessor> processors) {
      metadataProcessors = processors;
    }

}
