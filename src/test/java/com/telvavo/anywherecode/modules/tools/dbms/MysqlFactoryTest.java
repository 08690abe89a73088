/*
 * Checks the MySQL implementation from SQLFactory against a real database server. A two-row fruits
 * table is recreated once per class over plain JDBC. The tests then connect through SQLInterface
 * and read the rows back. All connection settings go through conf, so the same tests run against
 * any reachable server.
 */
package com.telvavo.anywherecode.modules.tools.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvavo.anywherecode.modules.tools.dbms.core.SQLFactory;
import com.telvavo.anywherecode.modules.tools.dbms.core.SQLInterface;
import com.telvavo.anywherecode.modules.tools.dbms.core.SQLQueryInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

/** Runs against the local MariaDB that .ci/run installs, starts and fills with this database and user. */
@RunWith(RobolectricTestRunner.class)
public class MysqlFactoryTest {
    /**
     * The URI has no jdbc: prefix. makeTable adds the prefix for DriverManager, while SQLInterface
     * receives the URI as it is.
     */
    private static final String URI = "mysql://" + conf("host", "127.0.0.1") + ":" + conf("port", "3306")
            + "/" + conf("db", "anywherecode_test") + "?useSSL=false";
    private static final String USER = conf("user", "anywherecode");
    private static final String PASSWORD = conf("password", "anywherecode");

    /**
     * Looks up the system property mysql.<name>, then the environment variable MYSQL_<NAME>, then
     * falls back to def. For example, conf("port", "3306") reads mysql.port, then MYSQL_PORT, and
     * otherwise gives 3306.
     */
    private static String conf(String name, String def) {
        String v = System.getProperty("mysql." + name);
        if (v == null) v = System.getenv("MYSQL_" + name.toUpperCase());
        return v != null ? v : def;
    }

    @BeforeClass
    public static void makeTable() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:" + URI, USER, PASSWORD);
             Statement st = c.createStatement()) {
            // Dropping the table first means every run starts from exactly the same two rows.
            st.execute("DROP TABLE IF EXISTS fruits");
            st.execute("CREATE TABLE fruits (id INT PRIMARY KEY, name VARCHAR(20))");
            st.execute("INSERT INTO fruits VALUES (1, 'apple'), (2, 'pear')");
        }
    }

    /**
     * Returns a configured instance that is not yet connected; connect must succeed before exec is
     * useful.
     */
    private static SQLInterface factory(String password) {
        SQLInterface sql = SQLFactory.get(SQLFactory.TAG_MYSQL);
        sql.setUsername(USER);
        sql.setPassword(password);
        sql.setCharset("utf8");
        sql.setUri(URI);
        return sql;
    }

    @Test
    public void connectsWithTheRightPasswordOnly() {
        assertTrue(factory(PASSWORD).connect());
        SQLInterface wrong = factory(PASSWORD + "x");
        assertFalse(wrong.connect());
        // After a failed connect, exec gives null rather than a query object.
        assertEquals(null, wrong.exec("SELECT 1"));
    }

    @Test
    public void selectGivesBothRowsAsMaps() throws Exception {
        SQLInterface sql = factory(PASSWORD);
        assertTrue(sql.connect());
        List<Map<String, Object>> all = sql.exec("SELECT id, name FROM fruits ORDER BY id").fetchAll();
        // Rows come back as maps keyed by column name, with every value as a string, the INT id
        // included.
        assertEquals(List.of(Map.of("id", "1", "name", "apple"), Map.of("id", "2", "name", "pear")), all);

        SQLQueryInterface q = sql.exec("SELECT id, name FROM fruits ORDER BY id");
        // next must be called before each fetch and returns false once the last row is passed.
        assertTrue(q.next());
        assertEquals("apple", q.fetch().get("name"));
        assertTrue(q.next());
        assertEquals("2", q.fetch().get("id"));
        assertFalse(q.next());
    }
}
