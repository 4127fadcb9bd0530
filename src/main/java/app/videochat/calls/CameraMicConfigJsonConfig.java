/*
 * Configures the kotlinx Json used to decode camera and microphone settings. Unknown keys are
 * ignored, parsing is strict, and values are not coerced, so a null for a non-null field or an
 * unknown enum name fails decoding. INSTANCE is created once in the static block.
 */
package app.videochat.calls;

import kotlinx.serialization.json.JsonBuilder;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class CameraMicConfigJsonConfig extends Lambda implements Function1 {
	public static final CameraMicConfigJsonConfig INSTANCE;

	CameraMicConfigJsonConfig() {
		super(1);
	}

	@Override
	public Object invoke(Object receiver) {
		this.invoke((JsonBuilder)receiver);
		return Unit.INSTANCE;
	}

	public void invoke(JsonBuilder $this$Json) {
		Intrinsics.checkNotNullParameter($this$Json, "$this$Json");
		$this$Json.setEncodeDefaults(true);
		$this$Json.setLenient(false);
		$this$Json.setIgnoreUnknownKeys(true);
		$this$Json.setCoerceInputValues(false);
	}

	static {
		CameraMicConfigJsonConfig jsonConfig = new CameraMicConfigJsonConfig();

		INSTANCE = jsonConfig;
	}
}
