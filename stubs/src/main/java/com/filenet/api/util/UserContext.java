package com.filenet.api.util;

import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.security.auth.Subject;

/**
 * Stand-in for the FileNet Content Engine's per-thread user context: a stack of subjects that the
 * engine's calls run as. The ambient subject is the caller's, as WebSphere gives it.
 */
public class UserContext {
	private static final ThreadLocal<UserContext> CONTEXTS = new ThreadLocal<UserContext>() {
		protected UserContext initialValue() {
			return new UserContext();
		}
	};

	private final Deque<Subject> subjects = new ArrayDeque<Subject>();

	public static UserContext get() {
		return CONTEXTS.get();
	}

	/**
	 * The signed-on caller's subject, or null when the caller is not signed on (WebSphere then
	 * gives no caller principal).
	 */
	public static Subject getAmbientSubject() {
		try {
			return WSSubject.getCallerPrincipal() == null ? null : WSSubject.getCallerSubject();
		} catch (WSSecurityException e) {
			return null;
		}
	}

	public void pushSubject(Subject subject) {
		subjects.push(subject);
	}

	public Subject popSubject() {
		return subjects.pop();
	}

	public Subject getSubject() {
		return subjects.peek();
	}
}
