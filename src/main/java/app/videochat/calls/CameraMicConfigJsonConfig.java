package app.videochat.calls;

import fe.JsonBuilder;

import hd.Function1;

import id.Intrinsics;
import id.Lambda;

import uc.Unit;

/**
 * JSON settings used to decode AllCameraMicrophoneConfig. It applies the same four flags as the
 * other configs; the singleton is built in the static block.
 */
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
		$this$Json.e(true);
		$this$Json.g(false);
		$this$Json.f(true);
		$this$Json.d(false);
	}

	static {
		CameraMicConfigJsonConfig jsonConfig = new CameraMicConfigJsonConfig();

		INSTANCE = jsonConfig;
	}
}
