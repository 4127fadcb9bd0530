package app.serialization;

import java.util.List;

/**
 * Serializer for a base class whose concrete subclass is only known at runtime.
 */
public final class PolymorphicSerializer extends ee.b_2 {
    public final pd.b_2 baseClass;
    public final uc.k_2 descriptorLazy;
    public List subclasses;

    public PolymorphicSerializer(pd.b_2 baseClass) {
        id.r_2.f(baseClass, "baseClass");
        this.baseClass = baseClass;
        // DescriptorBuilder reads this list when it builds the descriptor.
        this.subclasses = vc.r_2.i();
        // The descriptor is not created here; DescriptorFactory runs only when getDescriptor asks
        // descriptorLazy for its value.
        this.descriptorLazy = uc.l_2.b(uc.m_2.PUBLICATION, new DescriptorFactory());
    }

    /**
     * Static accessor so DescriptorBuilder can read the subclass list.
     */
    public static final List getSubclasses(PolymorphicSerializer obj) {
        return obj.subclasses;
    }

    @Override
    public pd.b_2 d() {
        return this.baseClass;
    }

    @Override
    public ce.f_2 getDescriptor() {
        return (ce.f_2) this.descriptorLazy.getValue();
    }

    @Override
    public String toString() {
        return "kotlinx.serialization.PolymorphicSerializer(baseClass: " + d() + ")";
    }

    final class DescriptorFactory extends id.s_2 implements hd.a_2 {

        public DescriptorFactory() {
            super(0);
        }

        @Override
        public final ce.f_2 invoke() {
            // The descriptor is built with a DescriptorBuilder bound to this serializer and is
            // tied to the base class.
            return ce.b_2.c(ce.i_2.c("kotlinx.serialization.Polymorphic", ce.d_2.a_2.a, new ce.f_2[0], new DescriptorBuilder(PolymorphicSerializer.this)), PolymorphicSerializer.this.d());
        }
    }
}
