/*
 * Binds one UserSessionContext to the current thread through a ThreadLocal, with setUp and
 * tearDown enforcing strict pairing and a Guard for try-with-resources. Contexts do not nest:
 * setUp fails while one is set, and tearDown fails when none is.
 */
package com.syratec.inf;

import com.syratec.inf.domain.LoginProperties;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

public class UserSessionContext implements Serializable {

  private static final long serialVersionUID = -4467469420976311634L;

  public static final class Guard implements AutoCloseable {
    private final UserSessionContext userSessionContext;

    private Guard(UserSessionContext userSessionContext) {
      this.userSessionContext = userSessionContext;
    }

    @Override
    public void close() {
      // Clears whatever context the current thread holds, not the one stored in this guard, so
      // closing it on another thread affects that thread.
      tearDown();
    }

    public UserSessionContext getUserSessionContext() {
      return this.userSessionContext;
    }

    @Override
    public String toString() {
      return "UserSessionContext.Guard(userSessionContext=" + this.getUserSessionContext() + ")";
    }
  }

  private static final ThreadLocal<UserSessionContext> THREAD_LOCAL = new ThreadLocal<>();

  public static Guard setUp(UserSessionContext context) {

    // Runs before the null test, so a null context with none set throws NullPointerException and
    // leaves the thread unchanged; an existing context throws IllegalStateException.
    Preconditions.checkState(THREAD_LOCAL.get() == null, "User session context is already set up");
    THREAD_LOCAL.set(Objects.requireNonNull(context));
    return new Guard(context);
  }

  public static void tearDown() {
    Preconditions.checkState(THREAD_LOCAL.get() != null, "User session context is already torn down");
    THREAD_LOCAL.remove();
  }

  public static Optional<UserSessionContext> getCurrent() {
    return Optional.ofNullable(THREAD_LOCAL.get());
  }

  /**
   * The guard removes the context even when the runnable throws, so the thread can be set up again
   * afterwards.
   */
  public static void runInContext(UserSessionContext context, Runnable runnable) {
    try (Guard guard = setUp(context)) {
      runnable.run();
    }
  }

  private final String sessionId;
  private final LoginProperties loginProperties;

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("UserSessionContext [sessionId=");
    builder = builder.append(sessionId);
    // Login properties may be null, in which case only the session id is printed.
    if (loginProperties != null) {
      builder.append(", userId=").append(loginProperties.getUserId()).append(", username=").append(loginProperties.getUserName());
    }

    return builder.append("]").toString();
  }

  public String getSessionId() {
    return sessionId;
  }

  public LoginProperties getLoginProperties() {
    return loginProperties;
  }

  public UserSessionContext(String sessionId, LoginProperties loginProperties) {
    this.sessionId = sessionId;
    this.loginProperties = loginProperties;
  }
}
