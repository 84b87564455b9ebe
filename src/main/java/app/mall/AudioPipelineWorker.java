package app.mall;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 既用作请求结果容器，也用作输出原始音频轨道格式的加载器。
 */
public final class AudioPipelineWorker implements S1.d_2 {
    public final Object inputFormat;
    public final Object outputFormat;
    public final Object sink;
    public final long startPosUs;
    public boolean ended;

    /**
     * The result-container constructor. The loader methods cast these fields to the types set by
     * the other constructor.
     */
    public AudioPipelineWorker(boolean ended, long startPosUs, JSONArray inputFormat, JSONObject outputFormat, String sink) {
        this.ended = ended;
        this.startPosUs = startPosUs;
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
        this.sink = sink;
    }

    /**
     * An error result has ended false, position 0 and an empty array. A null message becomes the
     * fixed fallback text.
     */
    public static AudioPipelineWorker createError(String msg) {
        return new AudioPipelineWorker(false, 0L, new JSONArray(), null,
                msg != null ? msg : "请求失败");
    }

    @Override
    public int d(S1.M_2 result) {

        // This writes 99 once ended and 0 before, and always returns 2.
        result.a = ended ? 99 : 0;
        return 2;
    }

    @Override
    public void release() {
    }

    @Override
    public C4.N_2 e() {
        return C4.l0_2.g;
    }

    @Override
    public void start() {
        long j = this.startPosUs;
        S1.a0_2 m = (S1.a0_2) this.sink;
        m.g(j);
        m.a(1);
        m.f(2, (V0.m_2) inputFormat);
        pollReady();
    }

    public void pollReady() {
        S1.a0_2 m = (S1.a0_2) sink;
        try {
            // Once a buffer has been obtained, further polls do nothing.
            if (ended) {
                return;
            } else {
                S1.Z_2 buffer = m.c((V0.m_2) outputFormat);
                if (buffer == null) {
                    // 输出格式尚未被接受，10 ms 后重试
                    Y0.t_2 handler = m.e;
                    handler.a.postDelayed(new N0.p_2(10, this), 10L);
                } else {
                    // This is set before the buffer is handed on, so any retry still queued stops
                    // at the check above.
                    ended = true;
                    S1.Z_2.f(buffer);
                }
            }
        } catch (S1.I_2 e) {
            m.b(e);
        } catch (RuntimeException e) {
            // Other runtime errors are wrapped with code 1000 and reported to the sink instead of
            // being thrown.
            m.b(S1.I_2.a(1000, e));
        }
    }

    public AudioPipelineWorker(S1.a0_2 sink, long startPosUs) {
        this.sink = sink;
        this.startPosUs = startPosUs;
        V0.l_2 builder = new V0.l_2();
        builder.m = V0.G_2.j("audio/raw");
        this.inputFormat = new V0.m_2(builder);
        V0.l_2 builder2 = new V0.l_2();
        builder2.m = V0.G_2.j("audio/raw");
        builder2.C = 44100;
        builder2.B = 2;
        builder2.D = 2;
        this.outputFormat = new V0.m_2(builder2);
    }
}
