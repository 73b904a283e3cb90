// Stand-in for the native document library SmIaECADocumentJNI (Windows, COM), which can't be had
// here. It keeps each document's areas over the text of the edit control handed to open and
// implements the 31 native methods that the Java classes declare. The Maven build compiles it into
// target/libSmIaECADocumentJNI.so.
#include <jni.h>
#include <algorithm>
#include <cstdint>
#include <fstream>
#include <sstream>
#include <string>
#include <utility>
#include <vector>

#define PKG "AlvaTo/InterActive/Editor/"
#define EC PKG "EditControlAdapter/"
#define TI PKG "TextInterface/"
#define NATIVE(r, c, n) extern "C" JNIEXPORT r JNICALL Java_AlvaTo_InterActive_Editor_##c##_##n
#define TD(r, n) NATIVE(r, TextInterface_Internal_TextDocument, n)
#define AR(r, n) NATIVE(r, TextInterface_Internal_Area, n)

enum { TEXT = 1, JUMP_POINT = 2, BITMAP = 4 };
typedef std::vector<std::pair<std::string, std::string>> Attributes;
struct Ar { int id, type, start, end; Attributes attrs; };
struct Doc {
	bool open, notifying;
	jobject adapter, listener;
	std::string id, recoveryId;
	bool hasRecoveryId;
	int nextId;
	std::vector<Ar> areas;
};
// The handle an Area wrapper holds. A closed document's Doc record stays, so old handles stay safe.
struct Handle { Doc* doc; int id; };

static thread_local bool comInitialized = false;

static void fail(JNIEnv* e, const std::string& m) {
	if (!e->ExceptionCheck()) e->ThrowNew(e->FindClass(PKG "SmIaException"), m.c_str());
}
static jmethodID mid(JNIEnv* e, jobject o, const char* n, const char* s) {
	return e->GetMethodID(e->GetObjectClass(o), n, s);
}
static jlong field(JNIEnv* e, jobject o, const char* n) {
	return e->GetLongField(o, e->GetFieldID(e->GetObjectClass(o), n, "J"));
}
static std::string str(JNIEnv* e, jstring s) {
	if (!s) return "";
	const char* c = e->GetStringUTFChars(s, 0);
	std::string r(c);
	e->ReleaseStringUTFChars(s, c);
	return r;
}
static jstring jstr(JNIEnv* e, const std::string& s) { return e->NewStringUTF(s.c_str()); }

static Doc* doc(JNIEnv* e, jobject self) {
	Doc* d = (Doc*)(intptr_t)field(e, self, "iTextDocumentPointer");
	if (!d || !d->open) fail(e, "The document is closed");
	return d && d->open ? d : 0;
}
static Ar* find(Doc* d, int id) {
	for (Ar& a : d->areas) if (a.id == id) return &a;
	return 0;
}
static Ar* area(JNIEnv* e, jobject self, Doc** dp = 0) {
	Handle* h = (Handle*)(intptr_t)field(e, self, "iAreaPointer");
	Ar* a = h && h->doc->open ? find(h->doc, h->id) : 0;
	if (!a) fail(e, h && h->doc->open ? "The area was deleted" : "The area's document is closed");
	if (a && dp) *dp = h->doc;
	return a;
}
static bool notifying(JNIEnv* e, Doc* d) {
	if (!d->notifying) fail(e, "The edit control does not report its selection and text (IUpdateNotificationBased)");
	return d->notifying;
}
static bool selection(JNIEnv* e, Doc* d, int& start, int& end) {
	if (!notifying(e, d)) return false;
	jobject s = e->CallObjectMethod(d->adapter, mid(e, d->adapter, "getSelection", "()L" EC "Selection;"));
	if (!s) { fail(e, "The edit control has no selection"); return false; }
	start = e->CallIntMethod(s, mid(e, s, "getStartIndex", "()I"));
	end = e->CallIntMethod(s, mid(e, s, "getEndIndex", "()I"));
	return true;
}
static bool setSelection(JNIEnv* e, Doc* d, int start, int end) {
	return notifying(e, d) && e->CallBooleanMethod(d->adapter, mid(e, d->adapter, "setSelection", "(II)Z"), start, end);
}
static void sortAreas(Doc* d) {
	std::stable_sort(d->areas.begin(), d->areas.end(), [](const Ar& a, const Ar& b) { return a.start < b.start; });
}
static jobject wrap(JNIEnv* e, Doc* d, const Ar* a) {
	if (!a) return 0;
	jclass c = e->FindClass(a->type == JUMP_POINT ? TI "Internal/JumpPointArea"
			: a->type == BITMAP ? TI "Internal/BitmapArea" : TI "Internal/Area");
	return e->NewObject(c, e->GetMethodID(c, "<init>", "(J)V"), (jlong)(intptr_t) new Handle{d, a->id});
}
static jobject newList(JNIEnv* e) {
	jclass c = e->FindClass("java/util/ArrayList");
	return e->NewObject(c, e->GetMethodID(c, "<init>", "()V"));
}
static void add(JNIEnv* e, jobject list, jobject o) {
	e->CallBooleanMethod(list, mid(e, list, "add", "(Ljava/lang/Object;)Z"), o);
	e->DeleteLocalRef(o);
}
// The areas of a type mask in text order, optionally only those that keep a position in [start, end].
static jobject areaList(JNIEnv* e, Doc* d, int types, bool near, int start, int end) {
	jobject list = newList(e);
	sortAreas(d);
	for (const Ar& a : d->areas)
		if ((a.type & types) && (!near || (a.start < end && start < a.end)
				|| ((start == end || a.start == a.end) && a.start <= end && start <= a.end)))
			add(e, list, wrap(e, d, &a));
	return list;
}
static std::string attribute(const Ar* a, const std::string& name, bool* set = 0) {
	for (auto& p : a->attrs) if (p.first == name) { if (set) *set = true; return p.second; }
	return "";
}
static void setAttribute(Ar* a, const std::string& name, const std::string& value) {
	for (auto& p : a->attrs) if (p.first == name) { p.second = value; return; }
	a->attrs.push_back({name, value});
}
static std::string fromSpeechName(JNIEnv* e) {
	jclass c = e->FindClass(TI "IArea$AttributeName");
	return str(e, (jstring)e->GetStaticObjectField(c, e->GetStaticFieldID(c, "FROM_SPEECH", "Ljava/lang/String;")));
}

// MetaData: one line an area, "id type start end count" and count attributes as " length:name length:value".
static std::string metaData(Doc* d) {
	std::ostringstream o;
	sortAreas(d);
	for (const Ar& a : d->areas) {
		o << a.id << ' ' << a.type << ' ' << a.start << ' ' << a.end << ' ' << a.attrs.size();
		for (auto& p : a.attrs) o << ' ' << p.first.size() << ':' << p.first << ' ' << p.second.size() << ':' << p.second;
		o << '\n';
	}
	return o.str();
}
static std::string readCounted(std::istream& in) {
	size_t n = 0;
	char colon = 0;
	in >> n >> colon;
	std::string s(in && colon == ':' ? n : 0, '\0');
	if (colon != ':') in.setstate(std::ios::failbit);
	in.read(&s[0], s.size());
	return s;
}
static jbyteArray bytes(JNIEnv* e, const std::string& s) {
	jbyteArray b = e->NewByteArray(s.size());
	e->SetByteArrayRegion(b, 0, s.size(), (const jbyte*)s.data());
	return b;
}

NATIVE(void, Utility_Utility, coInitializeCOM)(JNIEnv*, jclass) { comInitialized = true; }

TD(void, open)(JNIEnv* e, jobject self, jobject adapter, jstring dataId) {
	if (!comInitialized) return fail(e, "COM is not initialized on this thread: call Utility.coInitializeCOM first");
	if (!adapter) return fail(e, "No edit control");
	Doc* d = new Doc{true, (bool)e->IsInstanceOf(adapter, e->FindClass(EC "IUpdateNotificationBased")),
			e->NewGlobalRef(adapter), 0, str(e, dataId), "", false, 1, {}};
	if (d->notifying) {
		jclass c = e->FindClass(PKG "Internal/NativeTextChangedListener");
		d->listener = e->NewGlobalRef(e->NewObject(c, e->GetMethodID(c, "<init>", "(J)V"), (jlong)(intptr_t)d));
		e->CallVoidMethod(adapter, mid(e, adapter, "addTextChangedListener", "(L" EC "TextChangedListener;)V"), d->listener);
	}
	e->CallVoidMethod(self, mid(e, self, "setITextDocumentPointer", "(J)V"), (jlong)(intptr_t)d);
	e->CallVoidMethod(self, mid(e, self, "setImpl", "(J)V"), (jlong)(intptr_t)d);
}
TD(void, close)(JNIEnv* e, jobject self) {
	Doc* d = (Doc*)(intptr_t)field(e, self, "iTextDocumentPointer");
	if (!d || !d->open) return;
	if (d->listener) {
		e->CallVoidMethod(d->adapter, mid(e, d->adapter, "removeTextChangedListener", "(L" EC "TextChangedListener;)V"), d->listener);
		e->DeleteGlobalRef(d->listener);
	}
	e->DeleteGlobalRef(d->adapter);
	d->open = false;
	d->areas.clear();
	e->CallVoidMethod(self, mid(e, self, "setITextDocumentPointer", "(J)V"), (jlong)0);
	e->CallVoidMethod(self, mid(e, self, "setImpl", "(J)V"), (jlong)0);
}
TD(jstring, getId)(JNIEnv* e, jobject self) {
	Doc* d = doc(e, self);
	return d ? jstr(e, d->id) : 0;
}
TD(jstring, getRecoveryId)(JNIEnv* e, jobject self) {
	Doc* d = doc(e, self);
	return d && d->hasRecoveryId ? jstr(e, d->recoveryId) : 0;
}
TD(void, setRecoveryId)(JNIEnv* e, jobject self, jstring id) {
	if (Doc* d = doc(e, self)) { d->hasRecoveryId = id; d->recoveryId = str(e, id); }
}
TD(jlong, getIDispatchPtr)(JNIEnv* e, jobject self) { return (jlong)(intptr_t)doc(e, self); }
TD(jobject, insertJumpPointArea)(JNIEnv* e, jobject self) {
	Doc* d = doc(e, self);
	int start, end;
	if (!d || !selection(e, d, start, end)) return 0;
	d->areas.push_back(Ar{d->nextId++, JUMP_POINT, start, end, {}});
	return wrap(e, d, &d->areas.back());
}
TD(jobject, getArea)(JNIEnv* e, jobject self, jint id) {
	Doc* d = doc(e, self);
	return d ? wrap(e, d, find(d, id)) : 0;
}
TD(jobject, findAreaByAttribute)(JNIEnv* e, jobject self, jstring name, jstring value) {
	Doc* d = doc(e, self);
	if (!d) return 0;
	sortAreas(d);
	for (const Ar& a : d->areas) {
		bool set = false;
		if (attribute(&a, str(e, name), &set) == str(e, value) && set) return wrap(e, d, &a);
	}
	return 0;
}
TD(jobject, getAreas)(JNIEnv* e, jobject self, jint types, jboolean onlyAtCursor) {
	Doc* d = doc(e, self);
	int start = 0, end = 0;
	if (!d || (onlyAtCursor && !selection(e, d, start, end))) return 0;
	return areaList(e, d, types, onlyAtCursor, start, start);
}
TD(jobject, getSelection)(JNIEnv* e, jobject self, jint types) {
	Doc* d = doc(e, self);
	int start, end;
	return d && selection(e, d, start, end) ? areaList(e, d, types, true, start, end) : 0;
}
TD(jobject, getNextArea)(JNIEnv* e, jobject self, jobject type, jobject direction) {
	Doc* d = doc(e, self);
	int caret, end;
	if (!d || !type || !direction) return fail(e, "No area type or direction"), (jobject)0;
	if (!selection(e, d, caret, end)) return 0;
	int t = e->CallIntMethod(type, mid(e, type, "getValue", "()I"));
	bool forward = e->CallIntMethod(direction, mid(e, direction, "ordinal", "()I")) == 0;
	const Ar* next = 0;
	for (const Ar& a : d->areas)
		if (a.type == t && (forward ? a.start > caret : a.start < caret)
				&& (!next || (forward ? a.start < next->start : a.start > next->start)))
			next = &a;
	return wrap(e, d, next);
}
TD(void, deleteArea)(JNIEnv* e, jobject self, jint id, jboolean withContent) {
	Doc* d = doc(e, self);
	Ar* a = d ? find(d, id) : 0;
	if (!a) return fail(e, "The document holds no area " + std::to_string(id));
	if (withContent && !notifying(e, d)) return;
	int start = a->start, end = a->end;
	d->areas.erase(d->areas.begin() + (a - &d->areas[0]));
	if (withContent)
		e->CallVoidMethod(d->adapter, mid(e, d->adapter, "replaceText", "(Ljava/lang/String;II)V"), jstr(e, ""), start, end);
}
TD(void, save)(JNIEnv* e, jobject self, jstring filename, jstring metaDataFilename) {
	Doc* d = doc(e, self);
	if (!d) return;
	e->CallVoidMethod(d->adapter, mid(e, d->adapter, "save", "(Ljava/lang/String;)V"), filename);
	if (!metaDataFilename || e->ExceptionCheck()) return;
	std::ofstream out(str(e, metaDataFilename), std::ios::binary);
	if (!(out << metaData(d) << std::flush)) fail(e, "Cannot write " + str(e, metaDataFilename));
}
TD(jobject, saveToMemory)(JNIEnv* e, jobject self) {
	Doc* d = doc(e, self);
	if (!d) return 0;
	jobject text = e->CallObjectMethod(d->adapter, mid(e, d->adapter, "saveToMemory", "()L" TI "FormattedText;"));
	jclass mc = e->FindClass(TI "MetaData"), dc = e->FindClass(TI "TextDocumentData");
	jobject meta = e->NewObject(mc, e->GetMethodID(mc, "<init>", "([B)V"), bytes(e, metaData(d)));
	return e->NewObject(dc, e->GetMethodID(dc, "<init>", "(L" TI "FormattedText;L" TI "MetaData;)V"), text, meta);
}
TD(void, loadFromMemory)(JNIEnv* e, jobject self, jobject data) {
	Doc* d = doc(e, self);
	if (!d) return;
	jobject meta = data ? e->CallObjectMethod(data, mid(e, data, "getMetaData", "()L" TI "MetaData;")) : 0;
	jbyteArray b = meta ? (jbyteArray)e->CallObjectMethod(meta, mid(e, meta, "getData", "()[B")) : 0;
	if (!b) return fail(e, "No document data");
	std::string s(e->GetArrayLength(b), '\0');
	e->GetByteArrayRegion(b, 0, s.size(), (jbyte*)&s[0]);
	std::istringstream in(s);
	std::vector<Ar> areas;
	int nextId = 1;
	Ar a;
	size_t n;
	while (in >> a.id >> a.type >> a.start >> a.end >> n) {
		a.attrs.clear();
		for (size_t i = 0; i < n && in; i++) {
			std::string name = readCounted(in);
			a.attrs.push_back({name, readCounted(in)});
		}
		areas.push_back(a);
		nextId = std::max(nextId, a.id + 1);
	}
	if (!in.eof()) return fail(e, "The metadata is damaged");
	jobject text = e->CallObjectMethod(data, mid(e, data, "getFormattedText", "()L" TI "FormattedText;"));
	e->CallVoidMethod(d->adapter, mid(e, d->adapter, "loadFromMemory", "(L" TI "FormattedText;)V"), text);
	d->areas = areas;
	d->nextId = nextId;
}

AR(jint, getId)(JNIEnv* e, jobject self) {
	Ar* a = area(e, self);
	return a ? a->id : 0;
}
AR(jobject, getType)(JNIEnv* e, jobject self) {
	Ar* a = area(e, self);
	if (!a) return 0;
	jclass c = e->FindClass(TI "AreaType");
	jobjectArray all = (jobjectArray)e->CallStaticObjectMethod(c, e->GetStaticMethodID(c, "values", "()[L" TI "AreaType;"));
	for (jsize i = 0; i < e->GetArrayLength(all); i++) {
		jobject t = e->GetObjectArrayElement(all, i);
		if (e->CallIntMethod(t, mid(e, t, "getValue", "()I")) == a->type) return t;
	}
	return 0;
}
AR(jstring, getAttribute)(JNIEnv* e, jobject self, jstring name) {
	Ar* a = area(e, self);
	bool set = false;
	std::string value = a ? attribute(a, str(e, name), &set) : "";
	return set ? jstr(e, value) : 0;
}
AR(void, setAttribute)(JNIEnv* e, jobject self, jstring name, jstring value) {
	if (Ar* a = area(e, self)) setAttribute(a, str(e, name), str(e, value));
}
AR(jobject, getAttributeNames)(JNIEnv* e, jobject self) {
	Ar* a = area(e, self);
	if (!a) return 0;
	jobject list = newList(e);
	for (auto& p : a->attrs) add(e, list, jstr(e, p.first));
	return list;
}
AR(jboolean, isFromSpeech)(JNIEnv* e, jobject self) {
	Ar* a = area(e, self);
	return a && attribute(a, fromSpeechName(e)) == "true";
}
AR(void, setFromSpeech)(JNIEnv* e, jobject self, jboolean value) {
	if (Ar* a = area(e, self)) setAttribute(a, fromSpeechName(e), value ? "true" : "false");
}
AR(void, select)(JNIEnv* e, jobject self) {
	Doc* d;
	if (Ar* a = area(e, self, &d)) setSelection(e, d, a->start, a->end);
}
static void moveCaret(JNIEnv* e, jobject self, bool toEnd) {
	Doc* d;
	if (Ar* a = area(e, self, &d))
		e->CallBooleanMethod(d->adapter, mid(e, d->adapter, "moveCaret", "(I)Z"), toEnd ? a->end : a->start);
}
AR(void, setCursorToStart)(JNIEnv* e, jobject self) { moveCaret(e, self, false); }
AR(void, setCursorToEnd)(JNIEnv* e, jobject self) { moveCaret(e, self, true); }
AR(void, finalize)(JNIEnv* e, jobject self) {
	delete (Handle*)(intptr_t)field(e, self, "iAreaPointer");
	e->SetLongField(self, e->GetFieldID(e->GetObjectClass(self), "iAreaPointer", "J"), 0);
}

NATIVE(jstring, TextInterface_Internal_JumpPointArea, getText)(JNIEnv* e, jobject self) {
	Doc* d;
	Ar* a = area(e, self, &d);
	if (!a || !notifying(e, d)) return 0;
	jobject t = e->CallObjectMethod(d->adapter, mid(e, d->adapter, "getText", "(II)L" EC "UnformattedText;"), a->start, a->end);
	return t ? (jstring)e->CallObjectMethod(t, mid(e, t, "getText", "()Ljava/lang/String;")) : 0;
}
NATIVE(void, TextInterface_Internal_JumpPointArea, goTo)(JNIEnv* e, jobject self) {
	Doc* d;
	if (Ar* a = area(e, self, &d)) setSelection(e, d, a->start, a->end);
}

// An edit [start, start + originalLength) that became updatedLength long moves, resizes or cuts each area.
NATIVE(void, Internal_NativeTextChangedListener, textChanged)(JNIEnv* e, jobject self, jobject event) {
	Doc* d = (Doc*)(intptr_t)field(e, self, "textChangedListenerPointer");
	if (!d || !d->open || !event) return;
	int s = e->CallIntMethod(event, mid(e, event, "getStart", "()I"));
	int o = e->CallIntMethod(event, mid(e, event, "getOriginalLength", "()I"));
	int u = e->CallIntMethod(event, mid(e, event, "getUpdatedLength", "()I"));
	int end = s + o, delta = u - o;
	for (Ar& a : d->areas) {
		if (end <= a.start && !(o == 0 && s == a.end)) {
			a.start += delta;
			a.end += delta;
		} else if (s >= a.start && end <= a.end) {
			a.end += delta;
		} else if (s < a.end) {
			a.end = a.end > end ? a.end + delta : (a.start < s ? s : s + u);
			a.start = a.start < s ? a.start : s + u;
		}
	}
}
