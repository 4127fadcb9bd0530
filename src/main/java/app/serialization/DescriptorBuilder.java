package app.serialization;

/**
 * Fills the polymorphic descriptor with two elements, "type" then "value", and attaches the
 * subclass list.
 */
public final class DescriptorBuilder extends id.s_2 implements hd.l_2 {
    public final PolymorphicSerializer serializer;

    public DescriptorBuilder(PolymorphicSerializer serializer) {
        super(1);
        this.serializer = serializer;
    }

    @Override
    public Object invoke(Object receiver) {
        ce.a_2 this$0 = (ce.a_2) receiver;
        buildDescriptor(this$0);
        return uc.a0_2.a;
    }

    public final void buildDescriptor(ce.a_2 build) {
        id.r_2.f(build, "$this$buildSerialDescriptor");
        ce.a_2.b(build, "type", be.a_2.w(id.m0_2.a).getDescriptor(), null, false, 12, null);
        // The element name embeds serializer.d().a() between angle brackets.
        ce.a_2.b(build, "value", ce.i_2.d("kotlinx.serialization.Polymorphic<" + serializer.d().a() + ">", ce.j_2.a_2.a, new ce.f_2[0], null, 8, null), null, false, 12, null);
        // The subclass list is read at build time.
        build.h(PolymorphicSerializer.getSubclasses(serializer));
    }
}
