/*
 * Plain stand-in for the application server's naming service (JNDI java:comp/env), for the programs that run outside the
 * web container and look their DataSource up by name (MailBatch: "java:comp/env/jdbc/ITPDataSource"). Named by the system
 * property java.naming.factory.initial=com.ellenix.cf.naming.LocalContextFactory. Every "jdbc/..." name is a DataSource
 * over the program's database (settings cf.db.url / cf.db.user / cf.db.password); nothing else is bound.
 */
package com.ellenix.cf.naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import jspeed.base.property.PropertyService;

import org.h2.jdbcx.JdbcDataSource;

public class LocalContextFactory implements InitialContextFactory {

	private static final String ENV = "java:comp/env/";

	public Context getInitialContext(final Hashtable environment) {
		return (Context) Proxy.newProxyInstance(LocalContextFactory.class.getClassLoader(), new Class[] { Context.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
						String name = method.getName();
						if ("lookup".equals(name)) return lookup(String.valueOf(args[0]));
						if ("close".equals(name)) return null;
						if ("getEnvironment".equals(name)) return environment == null ? new Hashtable() : new Hashtable(environment);
						if ("toString".equals(name)) return "LocalContext";
						if ("hashCode".equals(name)) return new Integer(System.identityHashCode(proxy));
						if ("equals".equals(name)) return Boolean.valueOf(proxy == args[0]);
						throw new OperationNotSupportedException(name);
					}
				});
	}

	private static Object lookup(String name) throws Exception {
		String n = name.startsWith(ENV) ? name.substring(ENV.length()) : name;
		if (!n.startsWith("jdbc/")) throw new NameNotFoundException(name);
		PropertyService ps = PropertyService.getInstance();
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(ps.getProperty("cf.db", "url"));
		ds.setUser(ps.getProperty("cf.db", "user"));
		String password = ps.getProperty("cf.db", "password");
		ds.setPassword(password == null ? "" : password);
		return ds;
	}
}
