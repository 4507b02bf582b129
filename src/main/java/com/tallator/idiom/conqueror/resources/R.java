package com.tallator.idiom.conqueror.resources;

public final class R {

    private R() {}

    /**
     * Contains resource IDs of xml.
     */
    public static final class xml {
        private xml() {}

        public static final int file_paths = 2131755009;
    }

}
