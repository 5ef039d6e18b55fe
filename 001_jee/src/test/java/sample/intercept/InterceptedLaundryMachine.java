package sample.intercept;

import javax.annotation.PostConstruct;
import javax.interceptor.Interceptors;

import sample.CountInterceptor;
import sample.LaundryMachineBean;
import sample.PostConstructInterceptor;

/** Laundry machine with two class interceptors, inheriting its injection and pre-destroy callback. */
@Interceptors({ CountInterceptor.class, PostConstructInterceptor.class })
public class InterceptedLaundryMachine extends LaundryMachineBean {

	@PostConstruct
	public void childPostConstruct() {
	}
}
