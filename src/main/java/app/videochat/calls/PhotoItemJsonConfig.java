package app.videochat.calls;

import fe.JsonBuilder;

import hd.Function1;

import id.Intrinsics;
import id.Lambda;

import uc.Unit;

/**
 * JSON settings used to decode the profile photo. They match the other two config classes flag for
 * flag.
 */
final class PhotoItemJsonConfig extends Lambda implements Function1 {
	public static final PhotoItemJsonConfig INSTANCE = new PhotoItemJsonConfig();

	PhotoItemJsonConfig() {
		// Arity 1 matches Function1.
		super(1);
	}

	@Override
	public Object invoke(Object receiver) {
		this.invoke((JsonBuilder)receiver);
		return Unit.INSTANCE;
	}

	public final void invoke(JsonBuilder $this$Json) {
		Intrinsics.checkNotNullParameter($this$Json, "$this$Json");
		$this$Json.e(true);
		$this$Json.g(false);
		$this$Json.f(true);
		$this$Json.d(false);
	}
}
