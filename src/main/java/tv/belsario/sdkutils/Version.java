package tv.belsario.sdkutils;

/**
 * Compares dotted version strings part by part as numbers; a missing part counts as 0, so
 * "4.1" equals "4.1.0" and "4.10.0" is above "4.9.9".
 */
public class Version {

    /**
     * @throws IllegalArgumentException if a version is null, empty or has a non-numeric part
     */
    public static boolean isAGreaterThanOrEqualToB(String a, String b) {
        int[] partsA = parse(a);
        int[] partsB = parse(b);
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int partA = i < partsA.length ? partsA[i] : 0;
            int partB = i < partsB.length ? partsB[i] : 0;
            if (partA != partB) {
                return partA > partB;
            }
        }
        return true;
    }

    private static int[] parse(String version) {
        if (null == version || version.isEmpty()) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        String[] parts = version.split("\\.", -1);
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid version: " + version);
            }
        }
        return numbers;
    }
}
