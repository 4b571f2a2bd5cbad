/*
 * Protobuf message that wraps one bytes value as field 1, with its Builder, parsers and wire
 * encoding. A Builder holds value_ and buildPartial copies it into a new message through the
 * static setValue. Parsing goes through PARSER into the stream constructor, which reads tags until
 * input ends. writeTo and getSerializedSize omit an empty value, so the default encodes to nothing
 * beyond unknown fields. Size, hash and initialization results are memoized on each message, and
 * DEFAULT_INSTANCE is the shared empty message that newBuilder and toBuilder start from.
 */
package com.google.protobuf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Wrapper message for a single bytes value.
 */
public final class BytesValue extends GeneratedMessageV3 implements BytesValueOrBuilder {
    
    private static final long serialVersionUID = 0L;

    /**
     * Leaves value_ unset; buildPartial fills it right after constructing through here.
     */
    public BytesValue(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Starts with the empty ByteString; DEFAULT_INSTANCE, newInstance and the parsing constructor
     * all go through here, so a parsed message without field 1 reads as empty.
     */
    public BytesValue() {
        value_ = ByteString.EMPTY;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return WrappersProto.internal_static_google_protobuf_BytesValue_descriptor;
    }

    /**
     * Builds the reflective accessor table lazily for the message and Builder classes, so
     * descriptor-based field access works.
     */
    @Override
    public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return WrappersProto.internal_static_google_protobuf_BytesValue_fieldAccessorTable.ensureFieldAccessorsInitialized(BytesValue.class, Builder.class);
    }

    @Override
    public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
        return new BytesValue();
    }

    /**
     * Builder for {@link BytesValue}.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements BytesValueOrBuilder {

        public static final Descriptors.Descriptor getDescriptor() {
            return WrappersProto.internal_static_google_protobuf_BytesValue_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return WrappersProto.internal_static_google_protobuf_BytesValue_fieldAccessorTable.ensureFieldAccessorsInitialized(BytesValue.class, Builder.class);
        }

        // Construct using BytesValue.newBuilder()
        public Builder() {
            maybeForceBuilderInitialization();
        }

        public Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public final void maybeForceBuilderInitialization() {
            if (alwaysUseFieldBuilders) {
            }
        }

        /**
         * Base state is cleared first, then the field goes back to its empty default.
         */
        @Override
        public Builder clear() {
            super.clear();
            value_ = ByteString.EMPTY;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return getDescriptor();
        }

        @Override
        public BytesValue getDefaultInstanceForType() {
            return getDefaultInstance();
        }

        /**
         * Builds through buildPartial, then throws only if the result reports it is not
         * initialized.
         */
        @Override
        public BytesValue build() {
            BytesValue result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public BytesValue buildPartial() {
            BytesValue result = new BytesValue(this);
            // Sharing the reference is sound because ByteString is immutable.
            BytesValue.setValue(result, value_);
            onBuilt();
            return result;
        }

        /**
         * These overrides only narrow the return type to Builder so calls can be chained.
         */
        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        /**
         * Messages of this exact type take the typed merge; any other Message goes through the
         * descriptor-based merge in the superclass.
         */
        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof BytesValue) {
                return mergeFrom((BytesValue)other);
            }
            else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Merging the default instance changes nothing. A non-empty value overwrites the
         * builder's: a builder holding "ab" merged with "cd" ends with "cd", while merging an
         * empty value keeps "ab". Unknown fields are appended in both cases.
         */
        public Builder mergeFrom(BytesValue other) {
            if (other == getDefaultInstance()) {
                return this;
            }
            if (other.getValue() != ByteString.EMPTY) {
                setValue(other.getValue());
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        /**
         * The message has no required fields, so a builder is always ready to build.
         */
        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * If parsing fails, the partly read message is recovered from the exception and merged in
         * the finally block before the error propagates, so fields read before the failure stay in
         * the builder.
         */
        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            BytesValue parsedMessage = null;
            try {
                parsedMessage = (BytesValue) PARSER.parsePartialFrom(input, extensionRegistry);
            }
            catch (InvalidProtocolBufferException e) {
                parsedMessage = (BytesValue) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            }
            finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        public ByteString value_ = ByteString.EMPTY;

        /**
         * The bytes value.
         */
        @Override
        public ByteString getValue() {
            return value_;
        }

        /**
         * The bytes value.
         */
        public Builder setValue(ByteString value) {
            // Null is rejected; clearValue is the way to reset to empty.
            if (value == null) {
                throw new NullPointerException();
            }

            value_ = value;
            onChanged();
            return this;
        }

        /**
         * The bytes value.
         */
        public Builder clearValue() {
            // Resets to the default instance's value, the empty ByteString.
            value_ = getDefaultInstance().getValue();
            onChanged();
            return this;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }
    /**
     * DEFAULT_INSTANCE.toBuilder returns a fresh Builder without merging anything.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static BytesValue getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Copies the prototype's value and unknown fields into a fresh builder.
     */
    public static Builder newBuilder(BytesValue prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Shortcut for builder, setValue and build; a null value throws from setValue.
     */
    public static BytesValue of(ByteString value) {
        return (BytesValue.newBuilder().setValue(value)).build();
    }

    /**
     * The InputStream and CodedInputStream variants declare IOException, while the ByteString,
     * ByteBuffer and byte[] variants raise only InvalidProtocolBufferException.
     */
    public static BytesValue parseFrom(InputStream input) throws IOException {
        return (BytesValue)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static BytesValue parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (BytesValue)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static BytesValue parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (BytesValue)PARSER.parseFrom(data);
    }

    public static BytesValue parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (BytesValue)PARSER.parseFrom(data, extensionRegistry);
    }

    public static BytesValue parseFrom(CodedInputStream input) throws IOException {
        return (BytesValue)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static BytesValue parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (BytesValue)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first, so several messages can be read one after another from
     * one stream.
     */
    public static BytesValue parseDelimitedFrom(InputStream input) throws IOException {
        return (BytesValue)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static BytesValue parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (BytesValue)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static BytesValue parseFrom(ByteBuffer input) throws InvalidProtocolBufferException {
        return (BytesValue)PARSER.parseFrom(input);
    }

    public static BytesValue parseFrom(ByteBuffer input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (BytesValue)PARSER.parseFrom(input, extensionRegistry);
    }

    public static BytesValue parseFrom(byte[] input) throws InvalidProtocolBufferException {
        return (BytesValue)PARSER.parseFrom(input);
    }

    public static BytesValue parseFrom(byte[] input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (BytesValue)PARSER.parseFrom(input, extensionRegistry);
    }

    public static Parser<BytesValue> parser() {
        return PARSER;
    }

    /**
     * On the wire the tag is (1 << 3) | 2 = 10, field 1 with length-delimited type, which the
     * parser's case 10 matches.
     */
    public static final int VALUE_FIELD_NUMBER = 1;

    public ByteString value_;

    @Override
    public ByteString getValue() {
        return value_;
    }

    /**
     * Writes the field directly without the builder's null check; buildPartial is its caller here.
     */
    public static ByteString setValue(BytesValue message , ByteString value) {
        message.value_ = value;
        return value;
    }

    /**
     * -1 means not yet computed, 1 means initialized and 0 means not initialized.
     */
    public byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;
        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * An empty value writes nothing for field 1. For "hi" the output is tag 10, length 2 and the
     * two bytes, followed by any unknown fields.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!value_.isEmpty()) {
            output.writeBytes(1, value_);
        }
        unknownFields.writeTo(output);
    }

    /**
     * memoizedSize of -1 means not yet computed. For "hi": 1 tag byte + 1 length byte + 2 data
     * bytes = 4, plus the unknown fields' size.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;
        size = 0;
        if (!value_.isEmpty()) {
            size += CodedOutputStream.computeBytesSize(1, value_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Objects of other types are left to the superclass; two BytesValues are equal when both their
     * values and their unknown fields match.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BytesValue)) {
            return super.equals(obj);
        }
        BytesValue other = (BytesValue) obj;
        if (!getValue().equals(other.getValue())) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 marks an uncomputed hash, so a hash that works out to 0 is recomputed on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // The hash mixes the descriptor, the field number, the value and the unknown fields, each
        // with its own multiplier.
        int hash = 779 + getDescriptor().hashCode();
        hash = (37 * hash) + VALUE_FIELD_NUMBER;
        hash = (53 * hash) + getValue().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static final BytesValue DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new BytesValue();
    }

    /**
     * Every parse entry point ends in the stream constructor below.
     */
    public static final Parser<BytesValue> PARSER = new AbstractParser<BytesValue>() {
        @Override
        public BytesValue parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new BytesValue(input, extensionRegistry);
        }
    };

    @Override
    public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        // The default instance gets a fresh Builder; any other message is copied in through
        // mergeFrom.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    @Override
    public Parser<BytesValue> getParserForType() {
        return PARSER;
    }

    @Override
    public BytesValue getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads tags until tag 0, which marks the end of input. Tag 10 sets value_, so if field 1
     * repeats the last one wins. Any other tag goes to parseUnknownField, and a false result, such
     * as an end-group tag, stops the loop. Each failure is rethrown as
     * InvalidProtocolBufferException carrying this partly filled message.
     */
    public BytesValue(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A registry is required even when no extensions are expected.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                int tag = input.readTag();
                switch(tag) {
                    case 0: {
                        done = true;
                        break;
                    }
                    case 10: {
                        value_ = input.readBytes();
                        break;
                    }
                    default: {
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                    }
                }
            }
        }
        catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
        }
        catch (UninitializedMessageException e) {
            throw e.asInvalidProtocolBufferException().setUnfinishedMessage(this);
        }
        catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        }
        finally {
            // Runs even after a failure, so the unfinished message handed out through the
            // exception still has its unknown fields set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

}
