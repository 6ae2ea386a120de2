package net.norvoto.commons.file.targz;

/**
 * One entry of a tar archive, named by its "/"-separated path; directory names end in "/".
 */
public class TarEntry {

    private final String name;

    public TarEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
