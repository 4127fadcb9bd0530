/*
 * Polymorphic serializer for an open class hierarchy rooted at baseClass. Its descriptor is built
 * lazily on the first getDescriptor call by DescriptorFactory, which wraps an OPEN polymorphic
 * descriptor filled in by DescriptorBuilder and binds it to the base class with withContext. The
 * subclasses list, empty at construction, is read by DescriptorBuilder through getSubclasses.
 */
package app.serialization;

import java.util.List;
import kotlin.LazyKt;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.reflect.KClass;
import kotlinx.serialization.descriptors.ContextAwareKt;
import kotlinx.serialization.descriptors.PolymorphicKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.internal.AbstractPolymorphicSerializer;

public final class PolymorphicSerializer extends AbstractPolymorphicSerializer {
    public final KClass baseClass;
    /**
     * PUBLICATION mode lets concurrent first callers each run the factory, but all of them see the
     * single value that gets stored.
     */
    public final Lazy descriptorLazy;
    /**
     * Not final; a change only takes effect if made before the descriptor is first built.
     */
    public List subclasses;

    public PolymorphicSerializer(KClass baseClass) {
        Intrinsics.checkNotNullParameter(baseClass, "baseClass");
        this.baseClass = baseClass;
        this.subclasses = CollectionsKt.emptyList();
        this.descriptorLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new DescriptorFactory());
    }

    public static final List getSubclasses(PolymorphicSerializer obj) {
        return obj.subclasses;
    }

    @Override
    public KClass getBaseClass() {
        return this.baseClass;
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return (SerialDescriptor) this.descriptorLazy.getValue();
    }

    @Override
    public String toString() {
        return "kotlinx.serialization.PolymorphicSerializer(baseClass: " + getBaseClass() + ")";
    }

    final class DescriptorFactory extends Lambda implements Function0 {

        public DescriptorFactory() {
            super(0);
        }

        @Override
        public final SerialDescriptor invoke() {
            return ContextAwareKt.withContext(SerialDescriptorsKt.buildSerialDescriptor("kotlinx.serialization.Polymorphic", PolymorphicKind.OPEN.INSTANCE, new SerialDescriptor[0], new DescriptorBuilder(PolymorphicSerializer.this)), PolymorphicSerializer.this.getBaseClass());
        }
    }
}
