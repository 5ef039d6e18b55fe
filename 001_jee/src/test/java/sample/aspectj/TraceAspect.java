/*
 * Before each execution of an EngineControl method, records the method name and the target in two
 * public lists, so index i of each list describes the same call.
 */
package sample.aspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/** Aspect recording the name and target of every EngineControl call. */
@Aspect
public class TraceAspect {

	public List<String> namesOfInvokedMethods = new ArrayList<String>();

	public List<Object> targets = new ArrayList<Object>();

	@Before("execution(* sample.EngineControl.*(..))")
	public void trace(JoinPoint jp) {
		this.namesOfInvokedMethods.add(jp.getSignature().getName());
		this.targets.add(jp.getTarget());
	}
}
