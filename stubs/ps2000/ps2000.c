/*
 * Stand-in for the PicoScope 2000 driver library ps2000 (libps2000.so), for machines without
 * the driver and the oscilloscope. It behaves as one attached PicoScope 2000 unit whose built-in
 * signal generator is wired to channel A: a block capture samples the generator's waveform at the
 * timebase's interval and returns it as ADC counts of channel A's range.
 * Built by the Maven build into target/native/libps2000.so; not part of SelroTix itself.
 */
#include <math.h>
#include <stdint.h>
#include <string.h>

#define HANDLE 1
#define MAX_TIMEBASE 20
#define MAX_SAMPLES 32768
#define FULL_SCALE 32767

static const int range_mv[] = { 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000 };
static const char *unit_info[] = { "2.0.0 (stand-in)", "2.0", "1", "2204", "STB01/0042", "17Dec26", "0",
                                   "stand-in" };

static int opened;
static int16_t ch_enabled[2], ch_dc[2], ch_range[2];
static int32_t gen_offset_uv, gen_pk_to_pk_uv, gen_wave;
static float gen_frequency;
static int block_samples;
static int16_t block_timebase;
static int block_running;

static int valid(int16_t handle) { return opened && handle == HANDLE; }

/* sample interval of a timebase: 5 ns doubled per step */
static double interval_ns(int16_t timebase) { return 5.0 * (double) (1L << timebase); }

int16_t ps2000_open_unit(void)
{
    if (opened)
        return 0;               /* the one unit is in use */
    opened = 1;
    return HANDLE;
}

int16_t ps2000_close_unit(int16_t handle)
{
    if (!valid(handle))
        return 0;
    opened = 0;
    block_running = 0;
    return 1;
}

int16_t ps2000_get_unit_info(int16_t handle, int8_t *string, int16_t string_length, int16_t line)
{
    if (!valid(handle) || string == NULL || string_length < 1 || line < 0 || line > 7)
        return 0;
    strncpy((char *) string, unit_info[line], string_length - 1);
    string[string_length - 1] = 0;
    return (int16_t) strlen((char *) string);
}

int16_t ps2000_set_channel(int16_t handle, int16_t channel, int16_t enabled, int16_t dc, int16_t range)
{
    if (!valid(handle) || channel < 0 || channel > 1 || range < 0 || range > 11)
        return 0;
    ch_enabled[channel] = enabled;
    ch_dc[channel] = dc;
    ch_range[channel] = range;
    return 1;
}

int16_t ps2000_get_timebase(int16_t handle, int16_t timebase, int32_t no_of_samples, int32_t *time_interval,
                            int16_t *time_units, int16_t oversample, int32_t *max_samples)
{
    if (!valid(handle) || timebase < 0 || timebase > MAX_TIMEBASE || no_of_samples > MAX_SAMPLES
        || oversample < 1)
        return 0;
    if (time_interval)
        *time_interval = (int32_t) interval_ns(timebase);
    if (time_units)
        *time_units = 2;        /* nanoseconds */
    if (max_samples)
        *max_samples = MAX_SAMPLES / oversample;
    return 1;
}

int16_t ps2000_set_sig_gen_built_in(int16_t handle, int32_t offsetVoltage, uint32_t pkToPk, int32_t waveType,
                                    float startFrequency, float stopFrequency, float increment,
                                    float dwellTime, int32_t sweepType, uint32_t sweeps)
{
    if (!valid(handle) || waveType < 0 || waveType > 5 || sweepType < 0 || sweepType > 3)
        return 0;
    gen_offset_uv = offsetVoltage;
    gen_pk_to_pk_uv = (int32_t) pkToPk;
    gen_wave = waveType;
    gen_frequency = startFrequency;   /* no sweep: increment 0 keeps the start frequency */
    return 1;
}

int16_t ps2000_run_block(int16_t handle, int32_t no_of_values, int16_t timebase, int16_t oversample,
                         int32_t *time_indisposed_ms)
{
    if (!valid(handle) || no_of_values < 1 || no_of_values > MAX_SAMPLES || timebase < 0
        || timebase > MAX_TIMEBASE)
        return 0;
    block_samples = no_of_values;
    block_timebase = timebase;
    block_running = 1;
    if (time_indisposed_ms)
        *time_indisposed_ms = (int32_t) (no_of_values * interval_ns(timebase) / 1e6);
    return 1;
}

int16_t ps2000_ready(int16_t handle)
{
    if (!valid(handle))
        return -1;
    return block_running ? 1 : 0;
}

/* the generator's output in microvolts at time t (seconds) */
static double generator_uv(double t)
{
    double phase = fmod(t * gen_frequency, 1.0);
    double amp = gen_pk_to_pk_uv / 2.0;
    double v;
    switch (gen_wave) {
    case 0: v = sin(2 * M_PI * phase); break;                        /* sine */
    case 1: v = phase < 0.5 ? 1 : -1; break;                         /* square */
    case 2: v = phase < 0.5 ? 4 * phase - 1 : 3 - 4 * phase; break;  /* triangle */
    case 3: v = 2 * phase - 1; break;                                /* ramp up */
    case 4: v = 1 - 2 * phase; break;                                /* ramp down */
    default: v = 1; break;                                           /* DC voltage */
    }
    return gen_offset_uv + amp * v;
}

int32_t ps2000_get_times_and_values(int16_t handle, int32_t *times, int16_t *buffer_a, int16_t *buffer_b,
                                    int16_t *buffer_c, int16_t *buffer_d, int16_t *overflow,
                                    int16_t time_units, int32_t no_of_values)
{
    if (!valid(handle) || !block_running || time_units < 0 || time_units > 5)
        return 0;
    int n = no_of_values < block_samples ? no_of_values : block_samples;
    double dt = interval_ns(block_timebase) * 1e-9;
    double unit_s = pow(10.0, 3 * time_units - 15);   /* fs, ps, ns, us, ms, s */
    double full_uv = range_mv[ch_range[0]] * 1000.0;
    if (overflow)
        *overflow = 0;
    for (int i = 0; i < n; i++) {
        if (times)
            times[i] = (int32_t) (i * dt / unit_s);
        if (buffer_a) {
            double counts = ch_enabled[0] ? generator_uv(i * dt) / full_uv * FULL_SCALE : 0;
            if (counts > FULL_SCALE || counts < -FULL_SCALE) {
                counts = counts > 0 ? FULL_SCALE : -FULL_SCALE;
                if (overflow)
                    *overflow |= 1;       /* bit 0: channel A */
            }
            buffer_a[i] = (int16_t) lround(counts);
        }
        if (buffer_b)
            buffer_b[i] = 0;            /* nothing is wired to channel B */
    }
    block_running = 0;
    return n;
}
