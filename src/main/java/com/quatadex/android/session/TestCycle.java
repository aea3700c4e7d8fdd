/*
 * Immutable id and name of a test cycle, with value equality so cycles built separately compare
 * equal.
 */
package com.quatadex.android.session;

/**
 * A test cycle of the tester server. Id -1 with no name is the default: no cycle chosen.
 */
public class TestCycle {

    private final int id;
    private final String name;

    public TestCycle(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static TestCycle getDefault() {
        return new TestCycle(-1, "");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TestCycle)) {
            return false;
        }
        TestCycle other = (TestCycle) o;
        // String.valueOf makes the name comparison null-safe.
        return id == other.id && String.valueOf(name).equals(String.valueOf(other.name));
    }

    @Override
    public int hashCode() {
        // Only the id is hashed, and equals always compares it too, so equal cycles share a hash.
        return id;
    }
}
