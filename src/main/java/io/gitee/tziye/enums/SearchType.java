package io.gitee.tziye.enums;

public enum SearchType {
    /** Natural language search */
    natural,
    /** Boolean full-text search */
    bool_match,
    bool_must,
    bool_mustNot,
    bool_startWith,
    bool_lower,
    /** Automatic relevance feedback search */
    expansion;

    /**
     * Maps a type to the MySQL full-text modifier. All bool_* types share BOOLEAN MODE and differ
     * only in the operator given by symbol.
     */
    public static String mode(SearchType type) {
        return switch (type) {
            case natural -> "IN NATURAL LANGUAGE MODE";
            case bool_match, bool_must, bool_mustNot, bool_startWith, bool_lower -> "IN BOOLEAN MODE";
            case expansion -> "WITH QUERY EXPANSION";
        };
    }

    /**
     * Operator of a term in boolean mode, e.g. bool_must turns word into +word; bool_startWith's * goes
     * after the term (ban* finds banana). It is empty where no operator applies.
     */
    public static String symbol(SearchType type) {
        return switch (type) {
            case natural, bool_match, expansion -> "";
            case bool_must -> "+";
            case bool_mustNot -> "-";
            case bool_startWith -> "*";
            case bool_lower -> "~";
        };
    }
}
