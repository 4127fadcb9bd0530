/*
 * Kotlin lambda that fills the class descriptor of a PolymorphicSerializer with two non-optional
 * elements, a String "type" and a contextual "value", then copies the serializer's subclasses list
 * in as the descriptor's annotations. PolymorphicSerializer's lazy factory passes it to
 * buildSerialDescriptor, which calls invoke with the builder.
 */
package app.serialization;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.descriptors.SerialKind;

public final class DescriptorBuilder extends Lambda implements Function1 {
    public final PolymorphicSerializer serializer;

    public DescriptorBuilder(PolymorphicSerializer serializer) {
        // Arity 1: invoke takes the descriptor builder as its receiver and returns Unit.
        super(1);
        this.serializer = serializer;
    }

    @Override
    public Object invoke(Object receiver) {
        ClassSerialDescriptorBuilder this$0 = (ClassSerialDescriptorBuilder) receiver;
        buildDescriptor(this$0);
        return Unit.INSTANCE;
    }

    public final void buildDescriptor(ClassSerialDescriptorBuilder build) {
        // Throws if the builder is null.
        Intrinsics.checkNotNullParameter(build, "$this$buildSerialDescriptor");
        build.element("type", BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE).getDescriptor(), CollectionsKt.emptyList(), false);
        // The element name embeds serializer.getBaseClass().getSimpleName() between angle brackets.
        build.element("value", SerialDescriptorsKt.buildSerialDescriptor("kotlinx.serialization.Polymorphic<" + serializer.getBaseClass().getSimpleName() + ">", SerialKind.CONTEXTUAL.INSTANCE, new SerialDescriptor[0], b -> Unit.INSTANCE), CollectionsKt.emptyList(), false);
        // The list is empty unless the serializer's subclasses field was reassigned.
        build.setAnnotations(PolymorphicSerializer.getSubclasses(serializer));
    }
}
