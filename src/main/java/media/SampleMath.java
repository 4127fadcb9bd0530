/*
 * Turns raw waveform samples into bar heights for drawing. parseSamples reads a JSON array into
 * Floats multiplied by 100; resample shrinks or stretches such a list to a bar count and yields
 * Integers, which scaleToHeights maps to pixel heights; resampleAndScale chains the last two.
 * Element types matter: resample unboxes each element as a Float, while maxValue,
 * minValueAbove1500 and scaleToHeights cast to Integer.
 */
package media;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;

public abstract class SampleMath {

    public static float maxValue(ArrayList waveform) {
        // Needs a non-empty list of Integers; element 0 seeds the maximum.
        float max = (Integer) waveform.get(0);
        for (int i = 1; i < waveform.size(); i++) {
            if ((Integer) waveform.get(i) > max) {
                max = (Integer) waveform.get(i);
            }
        }
        return (int) max;
    }

    public static float minValueAbove1500(ArrayList waveform, float max) {
        // Seeded with max and scanning from index 1, it returns the smallest sample above 1500, or
        // max when no sample qualifies.
        float min = max;
        for (int i = 1; i < waveform.size(); i++) {
            if ((Integer) waveform.get(i) > 1500 && (Integer) waveform.get(i) < min) {
                min = (Integer) waveform.get(i);
            }
        }
        return (int) min;
    }

    public static ArrayList scaleToHeights(Float density, int targetHeight, ArrayList samples) {
        // maps each sample to a bar height based on the target height and the screen density
        ArrayList percentages = new ArrayList();
        float max = SampleMath.maxValue(samples);
        float min = SampleMath.minValueAbove1500(samples, max);

        for (Integer sample : (ArrayList<Integer>) samples) {
            float value = SampleMath.normalize((float) (int) sample, min, max);
            // Samples at or below min map to 0, others to a fraction raised to the 7th power,
            // scaled, plus a 2 dp floor. With min 2000, max 6000, height 40 and density 2, a
            // sample of 4000 gives 0.5, 0.5^7 × 80 = 0.625, plus 4, truncated to 4; the maximum
            // gives 84.
            percentages.add((int) (targetHeight * density * (float) Math.pow(value, 7) +
                    (2 * density)));
        }

        return percentages;
    }

    public static ArrayList resampleAndScale(Float density, int targetLength,
            int targetHeight, ArrayList waveform, boolean sameResampleSelection) {

        ArrayList scaledSample = SampleMath.resample(targetLength, waveform, sameResampleSelection);

        return SampleMath.scaleToHeights(density, targetHeight, scaledSample);
    }

    public static ArrayList resample(int targetLength, ArrayList waveform, boolean sameResampleSelection) {
        // An empty waveform gives an lcm of 0, and dividing that by the size 0 throws
        // ArithmeticException.
        ArrayList scaledSample = new ArrayList();
        if (sameResampleSelection) {
            // Forces 30 output bars whatever length was requested.
            targetLength = 30;
        }

        // find the lowest common multiple of targetLength and the length of the sample
        int needed = SampleMath.lcm(targetLength, waveform.size());

        // number of grid steps per source sample; positions that fall between two
        // source samples take the average of both.
        int spb = needed / waveform.size();
        // start populating
        for (int i = 0; i < targetLength; i++) {
            // position of this output sample on the lcm-sized grid
            int ideal = (needed / targetLength) * i;
            // Example: 6 samples to 4 bars gives a grid of 12, spb 2 and a stride of 3; positions
            // 0 and 6 copy samples 0 and 3, while 3 and 9 average samples 1 and 2, then 4 and 5.
            // The second index is clamped to the last sample.
            if (ideal % spb == 0) {
                float value = (float) (waveform.get(ideal / spb));
                int newVal = Math.round(value);
                scaledSample.add(newVal);
            } else {
                float value = (float) (waveform.get((int) Math.floor(ideal / spb)));
                float next = (float) (waveform.get(Math.min((int) Math.floor(ideal / spb) + 1,
                        waveform.size() - 1)));
                int newValue = Math.round((value + next) / 2);
                scaledSample.add(newValue);
            }
        }

        return scaledSample;
    }

    public static ArrayList parseSamples(JSONArray waveform) {
        ArrayList sampleArr;
        sampleArr = new ArrayList();

        for (int i = 0; i < waveform.length(); i++) {
            // optDouble yields NaN for entries that are missing or not numbers; each value is
            // multiplied by 100, so 0.42 becomes 42.0, stored as a Float.
            float current = BigDecimal.valueOf(waveform.optDouble(i)).floatValue();
            sampleArr.add(current * 100);
        }
        return sampleArr;
    }

    public static int gcd(int a, int b) {
        // Euclid's algorithm: gcd(12, 18) steps to (18, 12), (12, 6), (6, 0) and returns 6.
        if (b == 0)
            return a;
        else
            return gcd(b, a % b);
    }

    public static int lcm(int a, int b) {
        // For example lcm(4, 6) = 24 / 2 = 12.
        return (a * b) / SampleMath.gcd(a, b);
    }

    public static float normalize(float val, float min, float max) {
        // Values below min return 0; a value equal to max returns 1.
        if (val < min)
            return 0;

        return ((val - min) / (max - min));
    }
}
