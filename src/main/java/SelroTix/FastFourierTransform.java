/*
 * Computes a single-sided magnitude spectrum of a real float signal with an iterative radix-2 FFT.
 * fftMag stores the length and its base-two logarithm in static fields, runs the butterfly stages
 * in place on separate real and imaginary arrays, puts the bit-reversed output back in order with
 * bitrev, then scales the magnitudes. bitrev reads the static bit count, so it is meaningful only
 * after fftMag has set it.
 */
package SelroTix;

//----------------------------------------------------------------
// Fast Fourier Transform (FFT).
//----------------------------------------------------------------
public final class FastFourierTransform
{
    // Bit-reverse
    private static int bitrev(int j) 
    {
      // Reverses the low nu bits of j by moving them out of j1 one at a time into k; with nu = 3,
      // j = 1 (binary 001) gives k = 4 (binary 100).
      int j2;
      int j1 = j;
      int k = 0;

      for (int i = 1; i <= nu; i++)
      {
        j2 = j1 / 2;
        k = 2 * k + j1 - 2 * j2;
        j1 = j2;
      }
      
      return k;
    }
    
 
    private static int nu, n;

    
    // Compute the FFT on a copy of the data, returning the magnitude of the spectrum
    public static float[] fftMag(float[] inputData)
    {
            n = inputData.length;
            // nu is the number of butterfly stages, and each stage halves n2; n = 8 gives nu = 3.
            nu = (int)(Math.log(n) / Math.log(2));
            int nu1 = nu - 1;
            int k = 0;
            float tr, ti;
            int n2 = n/2;
            float[] ar = new float[n];
            float[] ai = new float[n];
            float[] c = new float[n2];

            // Copy in the data
            for(int i=0; i<n; i++) {
                ar[i] = inputData[i];
                ai[i] = 0;
            }
            
            for (int l = 1; l <= nu; l++)
      {
            while (k < n)
            {
              for (int i = 1; i <= n2; i++) 
                    {
                      // The twiddle angle comes from the top stage bits of k, bit-reversed; in the
                      // first stage for n = 8, nu1 = 2 and k runs 0 to 3, so k >> 2 is 0 and the
                      // twiddle factor is 1.
                      float arg = (float) (2 * Math.PI) * bitrev(k >> nu1) / n;
                      float mcR = (float) Math.cos(arg);
                      float mcI = (float) Math.sin(arg);
                      tr = ar[k + n2] * mcR + ai[k + n2] * mcI;
                      ti = ai[k + n2] * mcR - ar[k + n2] * mcI;
                      ar[k + n2] = ar[k] - tr;
                      ai[k + n2] = ai[k] - ti;
                      ar[k] += tr;
                      ai[k] += ti;
                      k++;
                    }
                k += n2;
            }
              k = 0;
            nu1--;
            n2 /= 2;
      }
        for(int i = 0; i<n; i++) 
        {
            // Swapping only when j > i exchanges each pair once instead of twice.
            int j = bitrev(i);
            if (j > i) 
            {
                float temp = ar[i];
                float tempI = ai[i];
                ar[i] = ar[j];
                ai[i] = ai[j];
                ar[j] = temp;
                ai[j] = tempI;
            }
         }

        // The DC bin is divided by n and the other bins by n/2; a constant input of 1 with n = 4
        // gives ar[0] = 4 and c[0] = 1.
        c[0] = (float) Math.sqrt(ar[0]*ar[0]+ai[0]*ai[0]) / n;
        for(int i = 1; i < n/2; i++) 
        {
            c[i] = 2 * (float) Math.sqrt(ar[i]*ar[i]+ai[i]*ai[i]) / n;
         }

            return c;
    }
};
