// Stand-in for the native document library SmIaECADocumentJNI (Windows, COM), which can't be had
// here. It keeps each document's areas over the text of the edit control handed to open and
// implements the 31 native methods that the Java classes declare. The Maven build compiles it into
// target/libSmIaECADocumentJNI.so.
#include <jni.h>
#include <algorithm>
#include <fstream>
#include <sstream>
#include <string>
#include <vector>

#define PKG "AlvaTo/InterActive/Editor/"
#define EC PKG "EditControlAdapter/"
#define TI PKG "TextInterface/"
#define NATIVE(r, c, n) extern "C" JNIEXPORT r JNICALL Java_AlvaTo_InterActive_Editor_##c##_##n
#define TD(r, n) NATIVE(r, TextInterface_Internal_TextDocument, n)
#define AR(r, n) NATIVE(r, TextInterface_Internal_Area, n)
#define CALL(kind, o, n, sig, ...) e->Call##kind##Method(o, mid(e, o, n, sig), ##__VA_ARGS__)

enum { JUMP_POINT = 2, BITMAP = 4 };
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
	Doc* d = (Doc*)field(e, self, "iTextDocumentPointer");
	if (!d || !d->open) fail(e, "The document is closed");
	return d && d->open ? d : 0;
}
static Ar* find(Doc* d, int id) {
	for (Ar& a : d->areas) if (a.id == id) return &a;
	return 0;
}
static Ar* area(JNIEnv* e, jobject self, Doc** dp = 0) {
	Handle* h = (Handle*)field(e, self, "iAreaPointer");
	Ar* a = h && h->doc->open ? find(h->doc, h->id) : 0;
	if (!a) fail(e, h && h->doc->open ? "The area was deleted" : "The area's document is closed");
	if (a && dp) *dp = h->doc;
	return a;
}
static bool notifying(JNIEnv* e, Doc* d) {
	if (!d->notifying) fail(e, "The edit control is not IUpdateNotificationBased");
	return d->notifying;
}
static bool selection(JNIEnv* e, Doc* d, int& start, int& end) {
	if (!notifying(e, d)) return false;
	jobject s = CALL(Object, d->adapter, "getSelection", "()L" EC "Selection;");
	if (!s) { fail(e, "The edit control has no selection"); return false; }
	start = CALL(Int, s, "getStartIndex", "()I");
	end = CALL(Int, s, "getEndIndex", "()I");
	return true;
}
static void sortAreas(Doc* d) {
	std::stable_sort(d->areas.begin(), d->areas.end(), [](const Ar& a, const Ar& b) { return a.start < b.start; });
}
static jobject wrap(JNIEnv* e, Doc* d, const Ar* a) {
	if (!a) return 0;
	jclass c = e->FindClass(a->type == JUMP_POINT ? TI "Internal/JumpPointArea"
			: a->type == BITMAP ? TI "Internal/BitmapArea" : TI "Internal/Area");
	return e->NewObject(c, e->GetMethodID(c, "<init>", "(J)V"), (jlong) new Handle{d, a->id});
}
static jobject newList(JNIEnv* e) {
	jclass c = e->FindClass("java/util/ArrayList");
	return e->NewObject(c, e->GetMethodID(c, "<init>", "()V"));
}
static void add(JNIEnv* e, jobject list, jobject o) {
	CALL(Boolean, list, "add", "(Ljava/lang/Object;)Z", o);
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
static const std::string* attribute(const Ar* a, const std::string& name) {
	for (auto& p : a->attrs) if (p.first == name) return &p.second;
	return 0;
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

static void setPointers(JNIEnv* e, jobject self, jlong p) {
	CALL(Void, self, "setITextDocumentPointer", "(J)V", p);
	CALL(Void, self, "setImpl", "(J)V", p);
}

NATIVE(void, Utility_Utility, coInitializeCOM)(JNIEnv*, jclass) { comInitialized = true; }

TD(void, open)(JNIEnv* e, jobject self, jobject adapter, jstring dataId) {
	if (!comInitialized) return fail(e, "Utility.coInitializeCOM was not called on this thread");
	if (!adapter) return fail(e, "No edit control");
	Doc* d = new Doc{true, (bool)e->IsInstanceOf(adapter, e->FindClass(EC "IUpdateNotificationBased")),
			e->NewGlobalRef(adapter), 0, str(e, dataId), "", false, 1, {}};
	if (d->notifying) {
		jclass c = e->FindClass(PKG "Internal/NativeTextChangedListener");
		d->listener = e->NewGlobalRef(e->NewObject(c, e->GetMethodID(c, "<init>", "(J)V"), (jlong)d));
		CALL(Void, adapter, "addTextChangedListener", "(L" EC "TextChangedListener;)V", d->listener);
	}
	setPointers(e, self, (jlong)d);
}
TD(void, close)(JNIEnv* e, jobject self) {
	Doc* d = (Doc*)field(e, self, "iTextDocumentPointer");
	if (!d || !d->open) return;
	if (d->listener) {
		CALL(Void, d->adapter, "removeTextChangedListener", "(L" EC "TextChangedListener;)V", d->listener);
		e->DeleteGlobalRef(d->listener);
	}
	e->DeleteGlobalRef(d->adapter);
	d->open = false;
	d->areas.clear();
	setPointers(e, self, 0);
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
TD(jlong, getIDispatchPtr)(JNIEnv* e, jobject self) { return (jlong)doc(e, self); }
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
	std::string n = str(e, name), v = str(e, value);
	for (const Ar& a : d->areas)
		if (const std::string* x = attribute(&a, n)) if (*x == v) return wrap(e, d, &a);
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
	int t = CALL(Int, type, "getValue", "()I");
	bool forward = CALL(Int, direction, "ordinal", "()I") == 0;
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
		CALL(Void, d->adapter, "replaceText", "(Ljava/lang/String;II)V", jstr(e, ""), start, end);
}
TD(void, save)(JNIEnv* e, jobject self, jstring filename, jstring metaDataFilename) {
	Doc* d = doc(e, self);
	if (!d) return;
	CALL(Void, d->adapter, "save", "(Ljava/lang/String;)V", filename);
	if (!metaDataFilename || e->ExceptionCheck()) return;
	std::ofstream out(str(e, metaDataFilename), std::ios::binary);
	if (!(out << metaData(d) << std::flush)) fail(e, "Cannot write " + str(e, metaDataFilename));
}
TD(jobject, saveToMemory)(JNIEnv* e, jobject self) {
	Doc* d = doc(e, self);
	if (!d) return 0;
	jobject text = CALL(Object, d->adapter, "saveToMemory", "()L" TI "FormattedText;");
	jclass mc = e->FindClass(TI "MetaData"), dc = e->FindClass(TI "TextDocumentData");
	jobject meta = e->NewObject(mc, e->GetMethodID(mc, "<init>", "([B)V"), bytes(e, metaData(d)));
	return e->NewObject(dc, e->GetMethodID(dc, "<init>", "(L" TI "FormattedText;L" TI "MetaData;)V"), text, meta);
}
TD(void, loadFromMemory)(JNIEnv* e, jobject self, jobject data) {
	Doc* d = doc(e, self);
	if (!d) return;
	jobject meta = data ? CALL(Object, data, "getMetaData", "()L" TI "MetaData;") : 0;
	jbyteArray b = meta ? (jbyteArray)CALL(Object, meta, "getData", "()[B") : 0;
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
	jobject text = CALL(Object, data, "getFormattedText", "()L" TI "FormattedText;");
	CALL(Void, d->adapter, "loadFromMemory", "(L" TI "FormattedText;)V", text);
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
	const char* name = a->type == JUMP_POINT ? "JUMP_POINT" : a->type == BITMAP ? "BITMAP" : "TEXT";
	return e->GetStaticObjectField(c, e->GetStaticFieldID(c, name, "L" TI "AreaType;"));
}
AR(jstring, getAttribute)(JNIEnv* e, jobject self, jstring name) {
	Ar* a = area(e, self);
	const std::string* value = a ? attribute(a, str(e, name)) : 0;
	return value ? jstr(e, *value) : 0;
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
	const std::string* value = a ? attribute(a, fromSpeechName(e)) : 0;
	return value && *value == "true";
}
AR(void, setFromSpeech)(JNIEnv* e, jobject self, jboolean value) {
	if (Ar* a = area(e, self)) setAttribute(a, fromSpeechName(e), value ? "true" : "false");
}
static void selectArea(JNIEnv* e, jobject self) {
	Doc* d;
	Ar* a = area(e, self, &d);
	if (a && notifying(e, d)) CALL(Boolean, d->adapter, "setSelection", "(II)Z", a->start, a->end);
}
AR(void, select)(JNIEnv* e, jobject self) { selectArea(e, self); }
static void moveCaret(JNIEnv* e, jobject self, bool toEnd) {
	Doc* d;
	if (Ar* a = area(e, self, &d))
		CALL(Boolean, d->adapter, "moveCaret", "(I)Z", toEnd ? a->end : a->start);
}
AR(void, setCursorToStart)(JNIEnv* e, jobject self) { moveCaret(e, self, false); }
AR(void, setCursorToEnd)(JNIEnv* e, jobject self) { moveCaret(e, self, true); }
AR(void, finalize)(JNIEnv* e, jobject self) {
	delete (Handle*)field(e, self, "iAreaPointer");
	e->SetLongField(self, e->GetFieldID(e->GetObjectClass(self), "iAreaPointer", "J"), 0);
}

NATIVE(jstring, TextInterface_Internal_JumpPointArea, getText)(JNIEnv* e, jobject self) {
	Doc* d;
	Ar* a = area(e, self, &d);
	if (!a || !notifying(e, d)) return 0;
	jobject t = CALL(Object, d->adapter, "getText", "(II)L" EC "UnformattedText;", a->start, a->end);
	return t ? (jstring)CALL(Object, t, "getText", "()Ljava/lang/String;") : 0;
}
NATIVE(void, TextInterface_Internal_JumpPointArea, goTo)(JNIEnv* e, jobject self) { selectArea(e, self); }

// An edit [start, start + originalLength) that became updatedLength long moves, resizes or cuts each area.
NATIVE(void, Internal_NativeTextChangedListener, textChanged)(JNIEnv* e, jobject self, jobject event) {
	Doc* d = (Doc*)field(e, self, "textChangedListenerPointer");
	if (!d || !d->open || !event) return;
	int s = CALL(Int, event, "getStart", "()I");
	int o = CALL(Int, event, "getOriginalLength", "()I");
	int u = CALL(Int, event, "getUpdatedLength", "()I");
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
