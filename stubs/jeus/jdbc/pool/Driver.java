package jeus.jdbc.pool;

/**
 * Stand-in for the other application server's connection-pool driver (URLs jdbc:jeus:pool:NAME): like
 * {@link weblogic.jdbc.pool.Driver}, the pool NAME is handed on to the JDBC URL of the system property
 * {@code ubi.pool.NAME}.
 */
public class Driver extends weblogic.jdbc.pool.Driver {

	public Driver() {
		super("jdbc:jeus:pool:");
	}
}
