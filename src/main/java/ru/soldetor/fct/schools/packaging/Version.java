/*
 * Represents a major.minor version with an optional word suffix, parsed from text such as 1.2 or
 * 1.2-beta and ordered so the newest update can be picked.
 */
package ru.soldetor.fct.schools.packaging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {
    
    /**
     * Two numeric groups and an optional suffix after a hyphen; parse uses matches, so the whole
     * text must fit, e.g. 1.2-rc1 gives 1, 2 and rc1.
     */
    protected static final String REGEXP = "(\\d+)\\.(\\d+)(?:\\-(\\w+))??";
    
    private int major;
    private int minor;
    private String suffix;

    public Version(int major, int minor) {
        this(major, minor, "");
    }
    
    public Version(int major, int minor, String suffix) {
        this.major = major;
        this.minor = minor;
        this.suffix = suffix;
    }
    
    /**
     * Returns null for text that does not match.
     */
    public static Version parse(String text) {
        Pattern pattern = Pattern.compile(REGEXP);
        Matcher matcher = pattern.matcher(text);
        Version version = null;
        
        if (matcher.matches()){
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            // A missing suffix becomes an empty string rather than null, so compareTo can compare
            // suffixes with no null check.
            String suffix = matcher.groupCount() > 2 && matcher.group(3) != null ? matcher.group(3) : "";
            version = new Version(major, minor, suffix);
        }
        
        return version;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public String toString() {
        String version = String.format("%d.%d", major, minor);
        if (suffix != null && !suffix.isEmpty()) {
            version += "-" + suffix;
        }
        return version;
    }
    
    @Override
    public int compareTo(Version version) {
        // A null argument sorts below this version.
        if (version == null) {
            return Integer.MAX_VALUE;
        }
        
        int result;
        
        // Numbers compare as integers, so 1.10 is newer than 1.9.
        if (major == version.major) {
            if (minor == version.minor) {
                // Suffixes compare as strings, so 1.2 with its empty suffix sorts before 1.2-beta,
                // and 1.2-beta before 1.2-rc.
                result = suffix.compareTo(version.suffix);
            } else {
                result = new Integer(minor).compareTo(version.minor);
            }
        } else {
            result = new Integer(major).compareTo(version.major);
        }
                
        return result;
    }
}
